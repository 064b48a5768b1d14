/*
 * Console target that writes formatted events to standard output through a writer set at
 * construction.
 */
package pku.as.logger;

import java.io.OutputStreamWriter;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;

public class PKUASConsoleHandler extends ConsoleAppender{

	public PKUASConsoleHandler(Layout layout){
		super(layout);
		super.setWriter(new OutputStreamWriter(System.out));//write to standard output
	}
}
