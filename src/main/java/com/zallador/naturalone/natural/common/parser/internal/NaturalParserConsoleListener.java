/*
 * Routes parser console events to one console named "Natural Parser", picking the output channel
 * from the event's color. The console is obtained on first print and kept in a static field, so
 * every listener instance writes to the same console. RGB values are built once per color and
 * cached in a shared table.
 */
package com.zallador.naturalone.natural.common.parser.internal;

import com.zallador.naturalone.natural.auxiliary.parser.internal.EConsoleColor;
import com.zallador.naturalone.natural.common.console.external.INaturalCommonConsole;
import com.zallador.naturalone.natural.common.console.internal.NaturalCommonConsole;
import com.zallador.naturalone.natural.parser.internal.AbstractEventConsoleListener;
import com.zallador.naturalone.natural.parser.internal.IEvent;

import java.util.Hashtable;

import org.eclipse.swt.graphics.RGB;

/**
 * Event listener that writes parser output to the Natural Parser console.
 */
public class NaturalParserConsoleListener extends AbstractEventConsoleListener
{
	private final static String CONSOLENAME = "Natural Parser";
	private static final int MAXCONSOLEBUFFER = -1;

	private static INaturalCommonConsole console = null;

	/**
	 * The first call obtains the console and applies MAXCONSOLEBUFFER to it; later calls return
	 * the cached instance unchanged.
	 */
	private INaturalCommonConsole getConsole()
	{
		if (console == null)
		{
			console = NaturalCommonConsole.getConsole(CONSOLENAME);
			console.setConsoleBufferSize(MAXCONSOLEBUFFER);
		}
		return console;
	}

	/**
	 * Creates a console listener for the parser.
	 * 
	 * @param events
	 *            Set of valid events for this listener.
	 */
	public NaturalParserConsoleListener(IEvent... events)
	{
		addValidEvents(events);
	}

	/**
	 * Maps each console color to a single RGB object, so repeated prints in the same color reuse
	 * it instead of building a new one.
	 */
	private static final Hashtable<EConsoleColor, RGB> colorTable = new Hashtable<EConsoleColor, RGB>();

	private static RGB getRGB(EConsoleColor color)
	{
		if (colorTable.get(color) != null)
		{
			return colorTable.get(color);
		}
		else
		{
			RGB rgb = new RGB(color.red(), color.green(), color.blue());
			colorTable.put(color, rgb);
			return rgb;
		}
	}

	@Override
	public void print(EConsoleColor color, String message)
	{
		// This is only checked when assertions are enabled; without them, a color that is neither
		// category nor explicit falls into the else branch below.
		assert color.isExplicitlyDefined() || color.isCategory() : "color not defined explicitly!" + color;

		// Pure category colors use the console's INFO, WARNING and ERROR channels. DEFAULT and
		// every other color set the message color from their RGB and go through messageOut.
		if (color.isCategory() && !color.isExplicitlyDefined())
		{
			switch (color)
			{
			case DEFAULT:
			{
				getConsole().setMessageColor(getRGB(color));
				getConsole().messageOut(message);
				break;
			}
			case INFO:
			{
				getConsole().infoOut(message);
				break;
			}
			case WARNING:
			{
				getConsole().warningOut(message);
				break;
			}
			case ERROR:
			{
				getConsole().errorOut(message);
				break;
			}
			default:
			{
				assert false : "invalid color, which is category: " + color;
				break;
			}
			}
		}
		else
		{
			getConsole().setMessageColor(getRGB(color));
			getConsole().messageOut(message);
		}
	}
}
