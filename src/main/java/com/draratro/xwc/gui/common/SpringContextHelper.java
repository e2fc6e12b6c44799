/*
 * Looks up Spring beans by name from the web application context attached to a servlet context.
 */
package com.draratro.xwc.gui.common;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SpringContextHelper {

    private ApplicationContext context;

    public SpringContextHelper(ServletContext servletContext) {
        // Throws IllegalStateException when no root web application context is registered for this
        // servlet context.
        context = WebApplicationContextUtils
                .getRequiredWebApplicationContext(servletContext);
    }

    public Object getBean(String beanRef) {
        return context.getBean(beanRef);
    }
}
