/*
 * Attaches a click handler to a preference that opens the system share chooser with a plain-text
 * subject and body taken from string resources.
 */
package im.dev.imalkotester;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

public class ShareButton {
	
	// Share button
	public void setShareButton(final Context context, Preference sharelink) {
		sharelink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			
			public boolean onPreferenceClick(Preference preference) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			    shareIntent.setType("text/plain");
			    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.shareSubject));
			    
			    String shareMessage = context.getResources().getString(R.string.shareBody);
			    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
			    context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.shareCaption)));
				// Returning false reports the click as not handled.
				return false;
			}
		});
	}

}
