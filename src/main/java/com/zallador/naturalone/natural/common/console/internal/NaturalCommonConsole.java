/*
 * Writes categorized, coloured text to a named console in the Eclipse Console View. Each write
 * goes through out, which echoes to standard output in debug mode and then asks
 * getStreamByCategory for a stream. That method builds the MessageConsole lazily through
 * getConsole, reusing a console with the same name or registering a new one, and caches one stream
 * per RGB value. Category colours live on the ECategory enum constants, so every instance in the
 * JVM shares them. The static getConsole keeps one instance per name, and setConsoleOut(false)
 * stops console writes without removing an existing console.
 */
package com.zallador.naturalone.natural.common.console.internal;

import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
import com.zallador.naturalone.natural.common.main.external.NaturalCommonPlugin;
import com.zallador.naturalone.natural.common.tools.NaturalThemeManager;
import com.zallador.naturalone.natural.common.tools.internal.CommandLine;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class NaturalCommonConsole implements INaturalCommonConsole
//====================================================================
{	
	private static SimpleDateFormat formatter = new SimpleDateFormat("[HH:mm:ss.SSS]");
	
	private static HashMap<String, NaturalCommonConsole> consoleCache = null;
	
	/**
	 * Read once when the class loads; when true, out also prints every message to standard output,
	 * even with console output switched off.
	 */
	private static boolean debugConsoleOut = CommandLine.parameterExists("-ShowDebugConsole");

	/**
	 * Output categories with their default colours; _MAX carries no colour. Enum constants are
	 * singletons, so the rgbValue and stream set here are seen by all console instances.
	 */
	private enum ECategory
	{
		DEFAULT(new RGB(0, 0, 0)),
		INFO(new RGB(0, 0, 255)),
		WARNING(new RGB(128, 128, 0)),
		ERROR(new RGB(255, 0, 0)),
		
		_MAX;

		RGB rgbValue = null;
		MessageConsoleStream stream = null;

		private ECategory(){
		}

		private ECategory(	RGB rgbValue) {
			this.setRGBValue(rgbValue);
		}

		public RGB getRGBValue() {
			return rgbValue;
		}

		public void setRGBValue(RGB rgbValue) {
			this.rgbValue = rgbValue;
		}

		public MessageConsoleStream getStream() {
			return stream;
		}

		public void setStream(MessageConsoleStream stream) {
			this.stream = stream;
		}
	}

	/**
	 * Keyed by colour, not category: two categories given equal RGB values share one stream, whose
	 * colour was set by whichever category created it first.
	 */
	private HashMap<RGB, MessageConsoleStream> streamCache = new HashMap<>();
    private String consoleName = null;
    private boolean consoleOut = true;
    /**
     * -1 means an unbounded buffer, and a positive value is applied as water marks; zero and other
     * negatives leave the console's defaults.
     */
    private int bufferSize = -1;
	private MessageConsole console = null;
	private final BlockingQueue< Runnable > outBuffer = new LinkedBlockingQueue< Runnable >();
	private final Job consoleWriter = new Job("Console output writer") {
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			while( ! outBuffer.isEmpty() )
				outBuffer.poll().run();
			return Status.OK_STATUS;
		}};
	
	private void setConsoleName(String consoleName){
		this.consoleName = consoleName;
	}
	
	private String getConsoleName(){
		return this.consoleName;
	}

	private int getBufferSize(){
		return this.bufferSize;
	}
	
	/**
	 * Returns null when no console can be obtained, and nothing is cached then, so the next call
	 * tries again. The colour is set later through asyncExec because Display.getCurrent() is
	 * non-null only on the UI thread. The DEFAULT category takes the theme's foreground colour
	 * instead of its RGB.
	 */
	private MessageConsoleStream getStreamByCategory(final ECategory category){
		MessageConsoleStream stream = streamCache.get(category.getRGBValue());
		if(stream == null){
			MessageConsole messageConsole = this.getConsole();
			if(messageConsole == null){
				return null;
			}
			stream = messageConsole.newMessageStream();
			final MessageConsoleStream finalStream = stream;
			Display.getDefault().asyncExec(new Runnable(){
				public void run() {
					Color color = new Color(Display.getCurrent(), category.getRGBValue());
					
					if(category.equals(ECategory.DEFAULT)){
						color = NaturalThemeManager.getCurrentThemeForegroundColor();
					}
					
					finalStream.setColor(color);
				}
			});
			streamCache.put(category.getRGBValue(), stream);
		}
		
		return stream;
	}

	/**
	 * Changes the category's colour for every instance, then looks up or creates the stream for
	 * the new RGB and stores it on the category; it stores null when no console is available.
	 */
	private void setRGBValue(ECategory category, RGB rgbValue){
		category.setRGBValue(rgbValue);
		category.setStream(this.getStreamByCategory(category));
	}
	
	/**
	 * if console == null, create and add a MessageConsole to the Console View
	 */
	protected MessageConsole getConsole()
	//===================================
	{
		if(console == null && isConsoleOut()){// if it was not inited && we are allowed to do console output
			ConsolePlugin plugin = ConsolePlugin.getDefault();
			if(plugin == null)
			{
                return null;
			}
	   	    IConsoleManager consoleManager = plugin.getConsoleManager();
	    	IConsole[] existing = consoleManager.getConsoles();
	    	// Reuses a console already registered under the same name, so output from a new
	    	// instance lands on the existing page of the view.
	    	for(int index = 0; index < existing.length; ++index)
	    	{
	    		if(getConsoleName().equals(existing[index].getName()))
	    		{
	    			console = (MessageConsole)existing[index];
	    			break;
	    		}
	    	}
	    	if(console == null)
	    	{
				try {
					ImageRegistry imageRregistry = NaturalCommonPlugin.getDefault().getImageRegistry();
					
					ImageDescriptor d = imageRregistry.getDescriptor("BUILDERCONSOLE");
					console = new MessageConsole(getConsoleName(), d);
					
					consoleManager.addConsoles(new IConsole[]{console});
					
					// Example: a buffer size of 1000 sets a low mark of 999 and a high mark of
					// 1000; a size of 0, or any negative other than -1, makes no call.
					if (getBufferSize() == -1) {
						console.setWaterMarks(-1, -1);
					} else {
						if (getBufferSize() > 0) {
							console.setWaterMarks(getBufferSize() - 1, getBufferSize());
						}
					}
				} catch (SWTException e) {
					// Just leave console == null to indicate it's not usable and gets reinitialized next time.
				}
			}
			return console;
		} else {
			return console; // console is not null or we are not allowed to do console output.
		}
	}

	/**
	 * Synchronized so that threads writing to one console take turns: no two threads run the lazy
	 * stream creation in the HashMap cache, or a print-and-flush pair, through this method at the
	 * same time.
	 */
	private synchronized void out(final ECategory category, final String message, final boolean linefeed) 
	//===================================================================================
	{
		if(debugConsoleOut){
		    System.out.print(message + (linefeed ? "\n" : ""));
		}
		
		if(!this.isConsoleOut()){// return only after writing debug output, so debug output is written even when console output is off.
			return;
		}

		final MessageConsoleStream stream = this.getStreamByCategory(category);// Order is important. getStreamByCategory is synchronous and can modify console, so do not use console before this call returns.
		if(stream == null){
			return;
		}
		
		stream.print(message + (linefeed ? "\n" : ""));
		try
		{
			stream.flush();
		}
		catch(IOException e)
		{
		}
	}

	protected static HashMap<String, NaturalCommonConsole> getConsoleCache() {
		if (consoleCache == null) {
			consoleCache = new HashMap<String, NaturalCommonConsole>();
		}
		return consoleCache;
	}

	/**
	 * Only records the name and configures the writer job; getConsole creates the MessageConsole
	 * itself on first use.
	 */
	public NaturalCommonConsole(String consoleName) {
		this.setConsoleName(consoleName);
		
		this.consoleWriter.setPriority(Job.INTERACTIVE);
		this.consoleWriter.setSystem(true);
	}
	
	
	/**
	 * Returns the cached instance for a name, creating and caching it on the first request, so
	 * repeated calls with one name share state such as consoleOut and the buffer size.
	 */
	public static INaturalCommonConsole getConsole(String consoleName) {
		NaturalCommonConsole console = NaturalCommonConsole.getConsoleCache().get(consoleName);
		if (console == null) {
			console = new NaturalCommonConsole(consoleName);
			NaturalCommonConsole.getConsoleCache().put(consoleName, console);
		}
		return console;
	}

    public void showConsole()
    //=======================
    {
        if(!isConsoleOut()){
            return;
        }
        
        MessageConsole messageConsole = getConsole();
        if(messageConsole == null){
            return;
        }
        ConsolePlugin plugin = ConsolePlugin.getDefault();
        IConsoleManager consoleManager = plugin.getConsoleManager();
        consoleManager.showConsoleView(messageConsole);
    }

    /**
     * Notifies the console manager on the calling thread. If the console plugin's standard display
     * exists but is disposed, it switches to the default display asynchronously, and if that
     * display is disposed too it gives up with a message on standard output.
     */
    public void warnOfContentChange()
    //===============================
    {
        ConsolePlugin plugin = ConsolePlugin.getDefault();
        final IConsoleManager consoleManager = plugin.getConsoleManager();
        if (consoleManager == null) {
        	return;        	
        }
        if (ConsolePlugin.getStandardDisplay() != null && ConsolePlugin.getStandardDisplay().isDisposed()) {
        	Display display = Display.getDefault();
        	if (display.isDisposed()) {
        		System.out.println("Default display is disposed!");
        		return;
        	}
        	display.asyncExec(new Runnable() {
				@Override
				public void run() {
					consoleManager.warnOfContentChange(console);
				}
			});
        } else {
        	consoleManager.warnOfContentChange(console);
        }
    }
    
    
    public void setConsoleOut(boolean consoleOut)
    //==========================================
    {
        this.consoleOut = consoleOut;
    }
    
    public boolean isConsoleOut()
    //===========================
    {
        return this.consoleOut;
    }
    
    /**
     * Applies the size at once only if the console already exists; otherwise getConsole applies
     * the stored value when it creates a new console.
     */
    public void setConsoleBufferSize(int bufferSize)
    //==============================================
    {
        this.bufferSize = bufferSize;
        if (this.console != null) {
	        if (bufferSize == -1) {
	            getConsole().setWaterMarks(-1, -1);
	        } else {
	            if (bufferSize > 0) {
	                getConsole().setWaterMarks(bufferSize - 1, bufferSize);
	            }
	        }
        }
    }
    
	public void setMessageColor(RGB message)
    //======================================
    {
        setRGBValue(ECategory.DEFAULT, message);
    }
    
	public void setInfoColor(RGB info)
    //================================
    {
        setRGBValue(ECategory.INFO, info);
    }
    
	public void setWarningColor(RGB warning)
    //======================================
    {
        setRGBValue(ECategory.WARNING, warning);
    }
    
	public void setErrorColor(RGB error)
    //==================================
    {
        setRGBValue(ECategory.ERROR, error);
    }

	/**
	 * Does nothing when output is off; otherwise obtains the console, creating it if needed, and
	 * empties its document.
	 */
	public void clear(){
		if(!isConsoleOut()){
			return;
		}
		this.getConsole().clearConsole();
	}
	
	public void messageOut(String message)
	//==============================================
	{
		this.out(ECategory.DEFAULT, message, false);
	}

	public void messageOutLn(String message)
	//==============================================
	{
		this.out(ECategory.DEFAULT, message, true);
	}

	public void infoOut(String info)
	//========================
	{
		this.out(ECategory.INFO, info, false);
	}

	public void infoOutLn(String info)
	//========================
	{
		this.out(ECategory.INFO, info, true);
	}

	public void warningOut(String warning)
	{
		this.out(ECategory.WARNING, warning, false);
	}


	public void warningOutLn(String warning)
	{
		this.out(ECategory.WARNING, warning, true);
	}

	public void errorOut(String error)
	{
		this.out(ECategory.ERROR, error, false);
	}

	public void errorOutLn(String error)
	{
		this.out(ECategory.ERROR, error, true);
	}

	/**
	 * Writes a bracketed hours:minutes:seconds.milliseconds stamp and a tab with no line break. In
	 * debug mode the stamp still reaches standard output through out, even when console output is
	 * off.
	 */
	public void showDataTime(){
		if(!this.isConsoleOut() && !debugConsoleOut){
			return;
		}
		messageOut(formatter.format(new Date()) + "\t" );
	}

	/**
	 * Also returns null when the console cannot be obtained; otherwise it returns the cached
	 * stream that messageOut writes to, keyed by the current DEFAULT colour.
	 */
	public MessageConsoleStream getDefaultMessageConsoleStream(){
		if(!this.isConsoleOut()){
			return null;
		}
		return this.getStreamByCategory(ECategory.DEFAULT);
	}
}
