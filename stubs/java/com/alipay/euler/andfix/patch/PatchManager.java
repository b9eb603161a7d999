// Stand-in for AndFix (com.alipay.euler.andfix) hot patching: patch paths are recorded, nothing is loaded.
package com.alipay.euler.andfix.patch;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PatchManager {

    private String appVersion;
    private final List<String> patchPaths = new ArrayList<String>();

    public PatchManager(Context context) {
    }

    public void init(String appVersion) {
        this.appVersion = appVersion;
    }

    /** No native method replacement here, so there is nothing to load. */
    public void loadPatch() {
    }

    public void addPatch(String path) throws IOException {
        // Only the path is kept here; AndFix itself copies the patch file into app storage and
        // loads it at once.
        patchPaths.add(path);
    }
}
