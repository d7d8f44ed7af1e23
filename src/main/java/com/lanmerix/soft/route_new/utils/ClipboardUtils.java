package com.lanmerix.soft.route_new.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.lang.ref.WeakReference;

public class ClipboardUtils {
    private static ClipboardUtils instance;
    private WeakReference<Context> mContext;

    public ClipboardUtils(Context context) {
        this.mContext = new WeakReference<>(context);
    }

    /**
     * The first context passed in is kept; later ones are ignored. The public methods use their
     * own context argument, not the stored one.
     */
    public static <T extends Context> ClipboardUtils getInstance(T context) {
        if(instance == null){
            instance = new ClipboardUtils(context);
        }
        return instance;
    }

    public void copy(Context context, String content) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, content);
        clipboard.setPrimaryClip(clipData);
    }

    public String getCopy(Context context) {
        String temp = null;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboard.getPrimaryClip();
        // Returns null for an empty clipboard or a first item without text. Otherwise only the first
        // item's text is read.
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            temp = item.getText() == null ? null : item.getText().toString();
        }
        return temp;
    }

    public void clearClipboard(Context context) {
        ClipboardManager cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cbm != null) {
            try {
                // Re-sets the current clip, then clears the text. Exceptions are printed and
                // ignored.
                cbm.setPrimaryClip(cbm.getPrimaryClip());
                cbm.setText(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Add a new listener that will be notified when the
     * primary clip on the clipboard is changed. This will only cause the
     * listener to be called when changes are made while it's active
     */
    public void ClipChangedListener(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each call registers another listener, which only prints a line on every clip change.
        ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                System.out.println("onPrimaryClipChanged()");
            }
        };
        clipboard.addPrimaryClipChangedListener(listener);
    }
}
