/*
 * Holds the localized UI and progress texts for the builder processors as public static String
 * fields. Eclipse NLS fills these fields from a properties bundle when the class is first loaded.
 * NLS matches each field to the bundle key with exactly the same name, so the first read of any
 * field loads all of them. Fields are grouped by the processor whose dialogs, jobs, tasks and
 * formatted messages use them.
 */
package com.zallador.naturalone.natural.common.builder.processor.internal;

import org.eclipse.osgi.util.NLS;

public class NaturalBuilderProcessorMessages extends NLS {
    /**
     * Base name of the properties file, resolved on the classpath relative to this package; NLS
     * also looks for locale-suffixed variants of the same base name. Moving or renaming the file
     * means changing this value.
     */
    private static final String BUNDLE_NAME = "com.zallador.naturalone.natural.common.builder.processor.internal.messages"; //$NON-NLS-1$

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, NaturalBuilderProcessorMessages.class);
    }
    
    /**
     * No instances are needed, since every value is reached through the static fields.
     */
    private NaturalBuilderProcessorMessages() {
    }
    
    /**
     * Each field name must equal a key in the bundle, so renaming a field without renaming its key
     * leaves it without the intended text. Fields must stay public, static and non-final so NLS
     * can assign them by reflection.
     */
    public static String ResetDecoratorsHandler_ResetDecoratorsMessage;
    public static String ResetDecoratorsHandler_ResetDecoratorsPrompt;
    public static String ResetDecoratorsHandler_ResetDecoratorsTitle;
    
    /**
     * Texts for the generic object processor, covering cancel, failure, project failure and
     * per-iteration build messages.
     */
    public static String NaturalObjectProcessor_Formatter_Canceled;
    public static String NaturalObjectProcessor_SummarizedFormatter_Canceled;
    public static String NaturalObjectProcessor_SummarizedFormatter_CanceledExcluded;
    public static String NaturalObjectProcessor_Formatter_Build_Canceled;
    public static String NaturalObjectProcessor_Formatter_Build_Iteration;
    public static String NaturalObjectProcessor_Formatter_Build_Failed;
    public static String NaturalObjectProcessor_Formatter_Failed;
    public static String NaturalObjectProcessor_Formatter_Project_Failed;
    public static String NaturalObjectProcessor_Toggle_Message;

    /**
     * The compare, build, update, upload, consolidate and server-compare groups below largely
     * share one pattern: a title, an action label, a task name, a start message, a job name, and
     * formatter texts for project-level and sub-task progress.
     */
    public static String CompareForBuildProcessor_Formatter_Project_Text;
    public static String CompareForBuildProcessor_Title;
    public static String CompareForBuildProcessor_Action;
    public static String CompareForBuildProcessor_Task_Name;
    public static String CompareForBuildProcessor_Start;
    public static String CompareForBuildProcessor_Job_Name;
    public static String CompareForBuildProcessor_Formatter_Sub_Task;
    public static String CompareForBuildProcessor_Formatter;

    public static String CompareForUploadProcessor_Formatter_Project_Text;
    public static String CompareForUploadProcessor_Title;
    public static String CompareForUploadProcessor_Action;
    public static String CompareForUploadProcessor_Task_Name;
    public static String CompareForUploadProcessor_Start;
    public static String CompareForUploadProcessor_Job_Name;
    public static String CompareForUploadProcessor_Formatter_Action_Text;
    public static String CompareForUploadProcessor_Formatter_Sub_Task;
    public static String CompareForUploadProcessor_Formatter;

    public static String BuildProcessor_Formatter_Project_Text;
    public static String BuildProcessor_Title;
    public static String BuildProcessor_Task_Name;
    public static String BuildProcessor_Start;
    public static String BuildProcessor_Job_Name;

    public static String UpdateProcessor_Title;
    public static String UpdateProcessor_Action;
    public static String UpdateProcessor_Task_Name;
    public static String UpdateProcessor_Start;
    public static String UpdateProcessor_Formatter_Project_Text;
    public static String UpdateProcessor_Job_Name;
    public static String UpdateProcessor_Formatter_Action_Text;
    public static String UpdateProcessor_Formatter_Sub_Task;
        
    public static String UploadProcessor_Title;
    public static String UploadProcessor_Action;
    public static String UploadProcessor_Task_Name;
    public static String UploadProcessor_Start;
    public static String UploadProcessor_Formatter_Project_Text;
    public static String UploadProcessor_Job_Name;
    public static String UploadProcessor_Formatter_Action_Text;
    public static String UploadProcessor_Formatter_Sub_Task;

    public static String FindConsolidateProcessor_Title;
    public static String FindConsolidateProcessor_Action;
    public static String FindConsolidateProcessor_Task_Name;
    public static String FindConsolidateProcessor_Start;
    public static String FindConsolidateProcessor_Formatter_Project_Text;
    public static String FindConsolidateProcessor_Job_Name;
    public static String FindConsolidateProcessor_Formatter_Action_Text;
    public static String FindConsolidateProcessor_Formatter_Sub_Task;

    public static String ConsolidateProcessor_Title;
    public static String ConsolidateProcessor_Action;
    public static String ConsolidateProcessor_Task_Name;
    public static String ConsolidateProcessor_Start;
    public static String ConsolidateProcessor_Formatter_Project_Text;
    public static String ConsolidateProcessor_Job_Name;
    public static String ConsolidateProcessor_Formatter_Action_Text;
    public static String ConsolidateProcessor_Formatter_Sub_Task;    

    public static String CompareWithObjectOnServerProcessor_Title;
    public static String CompareWithObjectOnServerProcessor_Action;
    public static String CompareWithObjectOnServerProcessor_Task_Name;
    public static String CompareWithObjectOnServerProcessor_Start;
    public static String CompareWithObjectOnServerProcessor_Formatter_Project_Text;
    public static String CompareWithObjectOnServerProcessor_Job_Name;
    public static String CompareWithObjectOnServerProcessor_Formatter_Action_Text;
    public static String CompareWithObjectOnServerProcessor_Formatter_Sub_Task;
}
