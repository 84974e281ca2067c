// Stand-in for the host platform, which no registry serves: only what this plug-in calls.
package org.jkiss.dbeaver.ui.app.standalone;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.Manifest;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.eclipse.core.internal.runtime.InternalPlatform;
import org.eclipse.core.internal.runtime.Product;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.spi.RegistryContributor;
import org.eclipse.core.runtime.spi.RegistryStrategy;
import org.eclipse.equinox.internal.app.ProductExtensionBranding;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.app.DBPApplication;
import org.jkiss.dbeaver.model.app.DBPPlatform;
import org.jkiss.dbeaver.model.app.DBPProject;
import org.jkiss.dbeaver.model.app.DBPWorkspace;
import org.jkiss.dbeaver.model.cli.CLIAbstractSubcommand;
import org.jkiss.dbeaver.model.cli.CLIException;
import org.jkiss.dbeaver.model.cli.CommandLineContext;
import org.jkiss.dbeaver.model.cli.ICommandLineParameterHandler;
import org.jkiss.dbeaver.model.impl.app.ApplicationDescriptor;
import org.jkiss.dbeaver.model.impl.app.ApplicationRegistry;
import org.jkiss.dbeaver.model.rcp.DesktopWorkspaceImpl;
import org.jkiss.dbeaver.model.runtime.LoggingProgressMonitor;
import org.jkiss.dbeaver.runtime.DBWorkbench;
import org.jkiss.dbeaver.runtime.ui.DBPPlatformUI;

/**
 * Does the host's part of a start on the plain JVM: it reads the plugin.xml files on the class
 * path into Eclipse's extension registry, creates the registered application and runs it.
 * Usage: [-data workspace] [-application id] [parameters] [command args...]
 */
public class DBeaverLauncher {
    private static final Log log = Log.getLog(DBeaverLauncher.class);

    private static final String APPLICATION_ID = "com.renritor.app.advanced.application";
    private static final String HOST_POINTS = """
        <?xml version="1.0" encoding="UTF-8"?>
        <plugin>
            <extension-point id="application" name="Application"/>
            <extension-point id="commandLine" name="Command line"/>
            <extension-point id="workbenchWindowInitializer" name="Workbench window initializer"/>
        </plugin>
        """;

    private static IExtensionRegistry registry;

    public static void main(String[] args) {
        System.exit(run(args));
    }

    /**
     * Unlike DBeaver's launcher, which boots the OSGi framework and leaves the arguments to the
     * started application, this stub parses the options and runs the matching command itself.
     */
    public static int run(String[] args) {
        List<String> arguments = new ArrayList<>(Arrays.asList(args));
        String applicationId = takeOption(arguments, "-application", APPLICATION_ID);
        String workspace = takeOption(arguments, "-data", null);
        Map<Option, ICommandLineParameterHandler> parameters = new LinkedHashMap<>();
        List<CLIAbstractSubcommand> commands = new ArrayList<>();
        CommandLine commandLine;
        try {
            loadRegistry();
            for (IConfigurationElement element : registry.getConfigurationElementsFor("org.jkiss.dbeaver.commandLine")) {
                if ("command".equals(element.getName())) {
                    commands.add((CLIAbstractSubcommand) element.createExecutableExtension("class"));
                } else {
                    parameters.put(Option.builder(element.getAttribute("name")).longOpt(element.getAttribute("longName"))
                            .hasArg(Boolean.parseBoolean(element.getAttribute("hasArg"))).desc(element.getAttribute("description")).build(),
                        (ICommandLineParameterHandler) element.createExecutableExtension("handler"));
                }
            }
            Options options = new Options();
            parameters.keySet().forEach(options::addOption);
            commandLine = new DefaultParser().parse(options, arguments.toArray(new String[0]), true);
        } catch (Exception e) {
            log.error("Bad command line", e);
            return 1;
        }
        List<String> rest = commandLine.getArgList();
        picocli.CommandLine command = commands.stream().map(picocli.CommandLine::new)
            .filter(cl -> !rest.isEmpty() && (cl.getCommandName().equals(rest.get(0)) || Arrays.asList(cl.getCommandSpec().aliases()).contains(rest.get(0))))
            .findFirst().orElse(null);

        DBeaverApplication application;
        try {
            application = start(applicationId, workspace, command != null || commandLine.getOptions().length > 0);
        } catch (Exception e) {
            log.error("Application start failed", e);
            return 1;
        }
        if (!application.isHeadlessMode()) {
            try {
                Display display = Display.getDefault();
                return PlatformUI.createAndRunWorkbench(display, application.createWorkbenchAdvisor());
            } catch (Throwable e) {
                log.error("Eclipse cannot create a workbench outside OSGi", e);
                return 1;
            }
        }
        CommandLineContext context = new CommandLineContext();
        for (Map.Entry<Option, ICommandLineParameterHandler> parameter : parameters.entrySet()) {
            String name = parameter.getKey().getOpt();
            if (commandLine.hasOption(name)) {
                for (String value : commandLine.getOptionValues(name) == null ? new String[1] : commandLine.getOptionValues(name)) {
                    log.info("Parameter -" + name + " " + value);
                    parameter.getValue().handleParameter(commandLine, name, value, context);
                }
            }
        }
        if (command == null) {
            return 0;
        }
        log.info("Command " + rest);
        ((CLIAbstractSubcommand) command.getCommand()).setContext(context);
        command.setExecutionExceptionHandler((error, cl, parseResult) -> {
            if (error instanceof CLIException cliException) {
                log.error(cliException.getMessage());
                return cliException.getExitCode();
            }
            throw error;
        });
        return command.execute(rest.subList(1, rest.size()).toArray(new String[0]));
    }

    /**
     * Creates the registered application and initialises it, its platform and its workspace, the
     * way the host does before it hands the command line or the desktop to it. A null workspace
     * is the application's default one.
     */
    public static DBeaverApplication start(String applicationId, String workspace, boolean headless) throws Exception {
        loadRegistry();
        String id = applicationId == null ? APPLICATION_ID : applicationId;
        IConfigurationElement run = registry.getExtension("org.eclipse.core.runtime.applications", id)
            .getConfigurationElements()[0].getChildren("run")[0];
        DBeaverApplication application = (DBeaverApplication) run.createExecutableExtension("class");
        setRunningProduct(id);
        // Eclipse fills this property from -data when OSGi starts, so this stub sets it by hand
        // before GeneralUtils.getWorkspacePath is read.
        System.setProperty("osgi.instance.area", workspace == null ? application.getDefaultInstanceLocation() : workspace);
        application.setHeadlessMode(headless);

        HostPlatform platform = new HostPlatform(application);
        DBPPlatformUI platformUI = application.getPlatformUIClass().getDeclaredConstructor().newInstance();
        DBWorkbench.setPlatform(platform, platformUI);
        platformUI.initialize();

        ApplicationDescriptor descriptor = ApplicationRegistry.getInstance().getApplication();
        log.info("Application " + descriptor.getId() + ", licence products " + descriptor.getLicenseProductId()
            + (descriptor.getUmbrellaProductIds() == null ? "" : " " + Arrays.toString(descriptor.getUmbrellaProductIds())));
        application.initializeApplication();
        application.initializeApplicationServices();
        log.info("Platform UI " + platformUI.getClass().getName() + ", properties " + application.getAdditionalApplicationProperties()
            + ", certificates in " + application.getCertificatesRootFolders() + ", simple trust store "
            + application.hasProductFeature("connection/simpleTruststore") + ", details: " + application.getInfoDetails());

        application.beforeWorkspaceInitialization();
        platform.workspace = application.createWorkspace(platform);
        ((DesktopWorkspaceImpl) platform.workspace).initializeProjects(new LoggingProgressMonitor());
        for (DBPProject project : platform.workspace.getProjects()) {
            log.info("Project " + project.getName() + " opened as " + project.getClass().getSimpleName());
        }
        return application;
    }

    /**
     * As Eclipse's application container does: the product whose application is the started one
     * becomes the running product (Platform.getProduct()).
     */
    private static void setRunningProduct(String applicationId) throws ReflectiveOperationException {
        for (IConfigurationElement element : registry.getConfigurationElementsFor("org.eclipse.core.runtime.products")) {
            if (applicationId.equals(element.getAttribute("application"))) {
                Field product = InternalPlatform.class.getDeclaredField("product");
                product.setAccessible(true);
                product.set(InternalPlatform.getDefault(),
                    new Product(new ProductExtensionBranding(element.getDeclaringExtension().getUniqueIdentifier(), element)));
                return;
            }
        }
    }

    private static String takeOption(List<String> arguments, String name, String defaultValue) {
        int index = arguments.indexOf(name);
        if (index < 0 || index + 1 >= arguments.size()) {
            return defaultValue;
        }
        arguments.remove(index);
        return arguments.remove(index);
    }

    /**
     * Each plugin.xml on the class path is contributed under the symbolic name in the manifest
     * beside it; the host's own extension points come first.
     */
    private static synchronized void loadRegistry() throws Exception {
        if (registry != null) {
            return;
        }
        Object token = new Object();
        // No bundles stand behind this registry: contributions come from plugin.xml files found on
        // the class path, not from resolved OSGi bundles as in Eclipse.
        registry = RegistryFactory.createRegistry(new RegistryStrategy(null, null), token, null);
        contribute("org.jkiss.dbeaver", new java.io.ByteArrayInputStream(HOST_POINTS.strip().getBytes(StandardCharsets.UTF_8)), token);
        ClassLoader loader = DBeaverLauncher.class.getClassLoader();
        for (URL url : Collections.list(loader.getResources("plugin.xml"))) {
            String name;
            try (InputStream manifest = new URL(url, "META-INF/MANIFEST.MF").openStream()) {
                name = new Manifest(manifest).getMainAttributes().getValue("Bundle-SymbolicName").split(";")[0].trim();
            } catch (Exception e) {
                continue;
            }
            contribute(name, url.openStream(), token);
        }
        RegistryFactory.setDefaultRegistryProvider(() -> registry);
    }

    private static void contribute(String name, InputStream contents, Object token) {
        registry.addContribution(contents, new RegistryContributor(name, name, null, null), false, name, null, token);
    }

    /**
     * The running platform: the application and, once created, its workspace.
     */
    private static final class HostPlatform implements DBPPlatform {
        private final DBPApplication application;
        private DBPWorkspace workspace;

        HostPlatform(DBPApplication application) {
            this.application = application;
        }

        @Override
        public DBPApplication getApplication() {
            return application;
        }

        @Override
        public DBPWorkspace getWorkspace() {
            return workspace;
        }
    }
}
