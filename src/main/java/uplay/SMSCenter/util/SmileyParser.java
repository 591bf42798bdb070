/*
 * Joins all of SMSChat._strShortcuts into one pattern, compiled once in init. For each match, it
 * sets an ImageSpan with the drawable at the same index of _intSmileyEmoticons. getInstance
 * returns null until init has run, and the two arrays must be parallel.
 */
package uplay.SMSCenter.util;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uplay.SMSCenter.SMSChat;

/** Replaces the smiley codes of SMSChat's smiley list in a text by their pictures. */
public class SmileyParser {
	private static SmileyParser instance;
	private final Context context;
	private final Pattern pattern;

	private SmileyParser(Context context) {
		this.context = context;
		StringBuilder codes = new StringBuilder();
		for (String code : SMSChat._strShortcuts)
			codes.append(codes.length() > 0 ? "|" : "").append(Pattern.quote(code));
		pattern = Pattern.compile(codes.toString());
	}

	public static void init(Context context) {
		instance = new SmileyParser(context.getApplicationContext());
	}

	public static SmileyParser getInstance() {
		return instance;
	}

	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			// indexOf finds the first code equal to the matched text, so with duplicate codes the
			// first entry's icon is used.
			int icon = SMSChat._intSmileyEmoticons[Arrays.asList(SMSChat._strShortcuts).indexOf(matcher.group())];
			// EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not taken into the image
			// span.
			builder.setSpan(new ImageSpan(context, icon), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
