/*
 * Command-line entry that builds a scheduler template jar. main takes either an application name
 * alone or a directory plus a name. generateTemplate then creates a generator labelled
 * odi_scheduler with one scheduler module and writes the result to that directory as name.jar.
 */
package oracle.odi.wls.template.generator.impl.scheduler;

import java.io.File;
import java.io.IOException;

import oracle.odi.wls.template.generator.impl.DefaultOdiTemplateGenerator;

public class GenerateTemplate {
    public GenerateTemplate() {
        super();
    }
    
    public static void main(String[] args) throws ClassNotFoundException,
                                                  InstantiationException,
                                                  IllegalAccessException,
                                                  IOException {
        
        String schedulerTemplateDirName = ".";
        String schedulerAppName = null;
        // One argument sets the application name and keeps the current directory; two set the
        // directory and then the name; any other count prints usage and returns without calling
        // exit.
        if (args.length == 1) {
            schedulerAppName = args[0];
        }
        else if (args.length == 2) {
            schedulerTemplateDirName = args[0];
            schedulerAppName = args[1];
        }
        else  {
            System.err.println("java " + GenerateTemplate.class.getName() + 
                               " schedulerTemplateDirectory schedulerApplicationName");
            return;
        }
        generateTemplate(schedulerTemplateDirName, schedulerAppName);
        // Reached only after generation returns normally; the explicit exit ends the JVM even if
        // non-daemon threads remain.
        System.exit(0);
    }

    protected static void generateTemplate(String schedulerTemplateDirName, 
                                           String schedulerAppName) throws IOException {
        DefaultOdiTemplateGenerator generator = new DefaultOdiTemplateGenerator("odi_scheduler");
        // No extra libraries and no agent context name are passed, so the scheduler module copies
        // no jars into lib.
        SchedulerProperties schedulerProperties = new SchedulerProperties(schedulerAppName, null);
        generator.addModule(new OdiModuleScheduler(schedulerProperties, null));

        // The output path joins directory and name, e.g. out and sched1 give out/sched1.jar on a
        // slash-separated system.
        generator.generateTemplate(schedulerTemplateDirName+File.separator+schedulerAppName+".jar");
    }
}
