/*
 * Reads a whole text file into memory as UTF-8 lines each time it is iterated; subclasses decide
 * only where the bytes come from, through open. Because every iterator call reopens and rereads
 * the source, the lines reflect the file as it is at that moment.
 */
package com.renralia.joshige.chkai.en.reader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The lines of a text file; a file that cannot be read has no lines.
 */
public abstract class TextLineReader implements Iterable<String> {

    protected abstract InputStream open() throws IOException;

    @Override
    public Iterator<String> iterator() {
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open(), "UTF-8"));
            try {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    lines.add(line);
                }
            } finally {
                // Closing the BufferedReader also closes the stream from open, even when readLine
                // throws.
                bufferedReader.close();
            }
        } catch (IOException e) {
        }
        // An error while reading keeps the lines read before it. An error while opening yields an
        // empty iterator.
        return lines.iterator();
    }
}
