// Stand-in for the Jira host: does the host's part for this plug-in and no more. It reads the
// plug-in descriptor, makes the Active Objects tables on an in-memory HSQLDB, creates the custom
// fields named on its command line and two users, builds the plug-in's classes and serves its REST
// resource at http://localhost:{port}/jira/rest/{path}/{version}/.
package com.atlassian.jira;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.jira.component.ComponentAccessor;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.user.UserManager;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.nornevex.customfieldmanager.impl.CfDataMapper;
import com.nornevex.rest.ConfigResource;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.jersey.api.json.JSONConfiguration;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Host {

    private final Server server;

    public Host(int port, String... customFields) throws Exception {
        Document descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(Host.class.getResourceAsStream("/atlassian-plugin.xml"));
        NodeList entities = descriptor.getElementsByTagName("entity");
        Class[] types = new Class[entities.getLength()];
        for (int i = 0; i < types.length; i++) {
            types[i] = Class.forName(entities.item(i).getTextContent().trim());
        }
        // Unlike the Active Objects library, where ActiveObjects is an interface the host
        // supplies, this stub is built directly from a JDBC URL and the entity classes.
        ActiveObjects ao = new ActiveObjects("jdbc:hsqldb:mem:jira", types);

        for (String name : customFields) {
            ComponentAccessor.getCustomFieldManager().createCustomField(name);
        }
        // In SAL, UserManager, PluginSettingsFactory and TransactionTemplate are interfaces the
        // host provides; here they are stub classes made with new.
        UserManager userManager = new UserManager();
        userManager.addUser("admin", "Administrator", true);
        userManager.addUser("user", "Ordinary User", false);

        ConfigResource resource = new ConfigResource(userManager, new PluginSettingsFactory(),
                new TransactionTemplate(), ao, new CfDataMapper(ao, new PluginLicenseManager()));
        DefaultResourceConfig config = new DefaultResourceConfig();
        config.getSingletons().add(resource);
        config.getFeatures().put(JSONConfiguration.FEATURE_POJO_MAPPING, true);

        Element rest = (Element) descriptor.getElementsByTagName("rest").item(0);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/jira");
        context.addServlet(new ServletHolder(new ServletContainer(config)),
                "/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version") + "/*");
        server = new Server(port);
        server.setHandler(context);
        server.start();
    }

    public int getPort() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    public static void main(String[] args) throws Exception {
        new Host(Integer.getInteger("port", 2990), args).server.join();
    }
}
