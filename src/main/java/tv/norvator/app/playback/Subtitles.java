/*
 * Parses SubRip-style subtitle text, from a string or a UTF-8 file, into an ordered list of cues.
 * Each cue holds start and end times in milliseconds and styled text. The input is split into
 * blocks at blank lines, and each block is matched against one pattern; blocks that don't match
 * are skipped. Each parsed cue also records the start time of the cue after it. findNextAt then
 * looks up the first cue, in file order, that starts at or after a playback position.
 */
package tv.norvator.app.playback;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Subtitles {
	
	private static final String NEWLINE = "\\r?\\n";
	private static final String SPACE = "[ \\t]*";
	/**
	 * (?s) lets the final text group span several lines of a block. Groups 2-5 and 6-9 are the
	 * start and end time parts, group 10 is an optional X1 suffix that is ignored, and group 11 is
	 * the text.
	 */
	private static final String regex = "(?s)(\\d+)" + SPACE + NEWLINE +
        "(\\d{1,2}):(\\d\\d):(\\d\\d),(\\d\\d\\d)" + SPACE + "-->" + SPACE +
        "(\\d\\d):(\\d\\d):(\\d\\d),(\\d\\d\\d)" + SPACE + "(X1:\\d.*?)??" + NEWLINE + "(.*)";
	private static final Pattern PATTERN = Pattern.compile(regex);
	
	ArrayList<SubtitleLine> mCapshunz;
	
	public static class SubtitleLine {		
		public int lineNumber;
		public long startTime;
		public long nextStart;
		public long endTime;
		public CharSequence text;
		
		@Override
		public String toString() {
			String outStr = lineNumber + ": " + startTime + " --> " + endTime + ": " + text;
			return outStr;
		}
	}	
	
	public Subtitles(String source) {		
        Scanner scanner = new Scanner(source);
        init(scanner);
	}
	
	public Subtitles(File source) throws FileNotFoundException {
		Scanner scanner = new Scanner(source, "UTF-8");
		Log.w(getClass().getSimpleName(), "File length: " + source.length());
		init(scanner);
	}

	private void init(Scanner scanner) {
		Log.i(getClass().getSimpleName(), "Start parsing subtitles");
		mCapshunz = new ArrayList<SubtitleLine>();        
        
        // A blank line, with or without carriage returns, ends each cue block.
        scanner.useDelimiter("\\r?\\n\\r?\\n");  
        
        // A placeholder so the first cue can be linked without a null check; its nextStart is
        // never read, and the last cue keeps nextStart at 0.
        SubtitleLine prevLine = new SubtitleLine();
        
        String matchString;
        while (scanner.hasNext()) {
        	matchString = scanner.next();
        	Matcher m = PATTERN.matcher(matchString);
        	if(m.matches()) {
        		SubtitleLine line = new SubtitleLine();
        		line.lineNumber = Integer.parseInt(m.group(1));
        		line.startTime = parseTime(m.group(2), m.group(3), m.group(4), m.group(5));
        		line.endTime = parseTime(m.group(6), m.group(7), m.group(8), m.group(9));
        		line.text = getFormattedText(m.group(11));
        		mCapshunz.add(line);
        		
        		prevLine.nextStart = line.startTime;
        		prevLine = line;
        	}
        }
        scanner.close();
    }

	private long parseTime(String hh, String mm, String ss, String mmss) {
		long h = Integer.parseInt(hh);
		long m = Integer.parseInt(mm);
		long s = Integer.parseInt(ss);
		long ms = Integer.parseInt(mmss);
		// Example: 01:02:03,456 gives ((1*60+2)*60+3)*1000+456 = 3723456 ms.
		return (((h*60+m)*60+s)*1000)+ms;
	}

	public int length() {
		if(mCapshunz!=null) {
			return mCapshunz.size();	
		} else {
			return 0;
		}
	}

	private static CharSequence getFormattedText(String source) {
		// Curly-brace style tags become HTML tags so Html.fromHtml can turn them into bold, italic
		// and underline spans.
		String sourceProcessed = source.replace("{b}", "<b>").replace("{/b}", "</b>");
		sourceProcessed = sourceProcessed.replace("{i}", "<i>").replace("{/i}", "</i>");
        sourceProcessed = sourceProcessed.replace("{u}", "<u>").replace("{/u}", "</u>");
        Spanned spanned = Html.fromHtml(sourceProcessed);
        return spanned;
    }
	
	/**
	 * Linear scan in list order; returns null once the position is past the start of the last cue.
	 */
	public SubtitleLine findNextAt(long currentPosition) {
		SubtitleLine line;
		for(int i = 0; i < mCapshunz.size(); i++) {
			line = mCapshunz.get(i);	
			if(line.startTime >= currentPosition) {
				return line;
			}			
		}
		return null;
	}
}
