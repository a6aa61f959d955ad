package com.telvator.bfglib.bfgCrossSellButton;

import android.net.Uri;
import android.text.TextUtils;

import com.telvator.bfglib.bfgCcs.button.bfgCcsButtonParam;
import com.telvator.bfglib.bfgManager;
import com.telvator.bfglib.bfgSettings;
import com.telvator.bfglib.bfgutils.bfgLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The cross-sell buttons from the "csb_buttons" setting, handed out in turn. Each button's image
 * is downloaded into the app's cache directory in the background.
 */
public class CsbList {
    private static final String TAG = CsbList.class.getSimpleName();

    private static final String SETTINGS_KEY_CSB_BUTTONS = "csb_buttons";
    private static final String BUTTON_KEY_PLACEMENT_NAME = "placementName";
    private static final String PARTIAL_FILE_SUFFIX = ".part";

    private final List<CsbButton> mButtons = new ArrayList<>();
    private int mNextButtonIndex = 0;

    /**
     * Reads the buttons from the settings, then starts caching their images.
     */
    public void initialize() {
        String buttonsJson = bfgSettings.getString(SETTINGS_KEY_CSB_BUTTONS, null);
        if (TextUtils.isEmpty(buttonsJson)) {
            bfgLog.d(TAG, "No cross-sell buttons configured");
            return;
        }

        try {
            JSONArray buttons = new JSONArray(buttonsJson);
            for (int i = 0; i < buttons.length(); i++) {
                JSONObject buttonJson = buttons.getJSONObject(i);
                bfgCcsButtonParam buttonParam = new bfgCcsButtonParam();
                if (!buttonParam.setValuesFromJSON(buttonJson) || !buttonParam.isValidCcsButton()) {
                    bfgLog.w(TAG, "Skipping invalid cross-sell button: " + buttonJson);
                    continue;
                }
                buttonParam.setPlacementName(buttonJson.optString(BUTTON_KEY_PLACEMENT_NAME, null));

                CsbButton button = new CsbButton(buttonParam);
                button.isInWhiteList = true;
                // The interstitial service holds every named placement
                button.hasCachedPlacement = !TextUtils.isEmpty(buttonParam.getPlacementName());
                mButtons.add(button);
            }
        }
        catch (JSONException e) {
            bfgLog.e(TAG, "Unable to read the cross-sell buttons", e);
        }

        final File cacheDir = bfgManager.getBaseContext().getCacheDir();
        final List<CsbButton> buttons = new ArrayList<>(mButtons);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (CsbButton button : buttons) {
                    cacheImage(button, cacheDir);
                }
            }
        }, TAG).start();
    }

    /**
     * Goes round the list.
     *
     * @return the next button, or null when there is none
     */
    public CsbButton getNextPlacementButton() {
        if (mButtons.isEmpty()) {
            return null;
        }
        CsbButton button = mButtons.get(mNextButtonIndex);
        mNextButtonIndex = (mNextButtonIndex + 1) % mButtons.size();
        // A button handed out again is not on screen until the game shows it
        button.currentlyDisplayed = false;
        return button;
    }

    public void resetPreviouslyReportedLocations() {
        for (CsbButton button : mButtons) {
            button.resetReportedLocations();
        }
    }

    /**
     * Downloads the image to a partial file and renames it once complete. The URI is set first,
     * so an image file that exists always belongs to a button that knows it.
     */
    private void cacheImage(CsbButton button, File cacheDir) {
        bfgCcsButtonParam buttonParam = button.getButtonParam();
        File imageFile = new File(cacheDir, new File(buttonParam.getImageName()).getName());
        File partialFile = new File(cacheDir, imageFile.getName() + PARTIAL_FILE_SUFFIX);

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(buttonParam.getImageSourceUrl()).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                bfgLog.w(TAG, String.format("Image for placement '%s' not cached: HTTP %d", button.getPlacementName(), connection.getResponseCode()));
                return;
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(partialFile)) {
                in.transferTo(out);
            }
            button.setCachedImageUri(Uri.fromFile(imageFile).toString());
            if (!partialFile.renameTo(imageFile)) {
                bfgLog.w(TAG, "Unable to move the downloaded image to " + imageFile);
                return;
            }
            bfgLog.d(TAG, String.format("Cached image for placement '%s' at %s", button.getPlacementName(), imageFile));
        }
        catch (Exception e) {
            bfgLog.w(TAG, String.format("Image for placement '%s' not cached", button.getPlacementName()), e);
        }
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
