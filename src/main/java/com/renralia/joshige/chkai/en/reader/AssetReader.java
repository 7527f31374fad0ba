/*
 * Supplies TextLineReader with a stream over a named file in the app's assets, so iterating this
 * reader yields that file's lines.
 */
package com.renralia.joshige.chkai.en.reader;

import com.renralia.joshige.chkai.en.App;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file bundled in the app's assets.
 */
public class AssetReader extends TextLineReader {
    private final String fileName;

    public AssetReader(String fileName) {
        this.fileName = fileName;
    }

    @Override
    protected InputStream open() throws IOException {
        // The asset is opened anew on each iteration. A missing asset throws IOException, which
        // TextLineReader turns into an empty set of lines.
        return App.getInstance().getAssets().open(fileName);
    }
}
