package com.renralia.joshige.chkai.en.reader;

import com.renralia.joshige.chkai.en.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A downloaded file in the app's data directory (where WebviewActivity reads downloads too).
 */
public class LocalReader extends TextLineReader {
    private final File file;

    public LocalReader(String fileName) {
        this.file = new File(App.getInstance().getApplicationInfo().dataDir, fileName);
    }

    public boolean isFileExist() {
        return file.exists();
    }

    @Override
    protected InputStream open() throws IOException {
        return new FileInputStream(file);
    }
}
