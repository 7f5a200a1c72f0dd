/*
 * Wraps the given output stream in gzip compression and sets the inherited deflater to the default
 * level right after construction, before any bytes are written.
 */
package analytics.uploader;

import com.yahoo.uda.yi13n.impl.NetworkSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.GZIPOutputStream;

/**
 * GZIPOutputStream that uses the default compression level.
 */
public class CompressedOutputStream extends GZIPOutputStream {

    public CompressedOutputStream(NetworkSerializer networkSerializer, OutputStream outputStream) throws IOException {
        super(outputStream);
        def.setLevel(Deflater.DEFAULT_COMPRESSION);
    }

}
