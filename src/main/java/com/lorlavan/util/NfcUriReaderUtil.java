/*
 * Reads a URI from NDEF tags while the given activity is in the foreground. startNfcListening
 * turns on foreground dispatch for NDEF tags whose data matches a scheme, a host and a path
 * prefix, and sends them back to the same activity. The activity passes the resulting intent to
 * handleNfcIntent, which reads the tag in an AsyncTask and reports the first well-known URI record
 * to the callback on the main thread. Foreground dispatch may only be enabled while the activity
 * is resumed, so stopNfcListening must be called before it pauses.
 */
package com.lorlavan.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.AsyncTask;
import android.os.PatternMatcher;

import java.util.Arrays;

public class NfcUriReaderUtil {
    public interface NfcReadCallbacks {
        void dataRead(Uri uri);
    }

    private final Activity context;
    private NfcReadCallbacks callbacks;
    private final NfcAdapter mNfcAdapter;
    public static boolean hasNfc(Context context) {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        // Returns false on devices without NFC hardware, where getDefaultAdapter returns null.
        return  !(mNfcAdapter==null);
    }

    public static boolean isNfcEnables(Context context) {
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
        return mNfcAdapter.isEnabled();
    }

    public NfcUriReaderUtil(Activity context) {
        this.context = context;
        mNfcAdapter = NfcAdapter.getDefaultAdapter(context);
    }

    public void startNfcListening(String scheme, String host, String path) {
        Intent intent = new Intent(context.getApplicationContext(), context.getClass());
        // SINGLE_TOP sends a dispatched tag to the running activity's onNewIntent instead of
        // starting a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, 0);
        IntentFilter[] intentFiltersArray = new IntentFilter[] {
                new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED) };
        // With an empty tech list, only the intent filter decides which tags are dispatched.
        String[][] techList = new String[][]{};
        intentFiltersArray[0].addCategory(Intent.CATEGORY_DEFAULT);
        intentFiltersArray[0].addDataScheme(scheme);
        // A null port matches any port.
        intentFiltersArray[0].addDataAuthority(host, null);
        // This is a prefix match, so the path "/a" also accepts "/a/b".
        intentFiltersArray[0].addDataPath(path, PatternMatcher.PATTERN_PREFIX);
        mNfcAdapter.enableForegroundDispatch(context, pendingIntent, intentFiltersArray, techList);
    }

    public void stopNfcListening(){
        mNfcAdapter.disableForegroundDispatch(context);
    }

    public void handleNfcIntent(Intent intent, NfcReadCallbacks callbacks) {
        // Stored so that onPostExecute can reach it; a later call replaces the callback for any
        // task still running.
        this.callbacks = callbacks;
        String action = intent.getAction();
        if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)){
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            new NdefReaderTask().execute(tag);
        }
    }

    private class NdefReaderTask extends AsyncTask<Tag, Void, Uri> {

        @Override
        protected Uri doInBackground(Tag... params) {
            Tag tag = params[0];
            Ndef ndef = Ndef.get(tag);
            if (ndef == null) {

                return null;
            }

            // The cached message is the one read when the tag was discovered, so no connect call
            // is needed.
            NdefMessage ndefMessage = ndef.getCachedNdefMessage();

            NdefRecord[] records = ndefMessage.getRecords();

            for (NdefRecord ndefRecord : records) {

                // Only records with the well-known TNF and the URI type count; the first such
                // record is returned and any later ones are ignored.
                if (ndefRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_URI)) {

                    return ndefRecord.toUri();

                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Uri result) {
            // No callback is made when the tag has no NDEF data or no URI record.
            if (result != null) {
                callbacks.dataRead(result);
            }
        }
    }

}
