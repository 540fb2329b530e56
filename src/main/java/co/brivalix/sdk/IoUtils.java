/*
 * Static I/O helpers: an HTTP Last-Modified lookup, JSON string-array reading, stream and
 * ByteBuffer copying, and whole-file reads. Copying goes through 512-byte chunks. The file readers
 * build on copyStream and report failure as null instead of throwing.
 */
package co.brivalix.sdk;

import android.util.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class IoUtils {
    private static final int BUFFER_SIZE = 512;
    
    public static long getLastModified(String urlSpec) {
        long lastModified = -1;
        try {
            URL url = new URL(urlSpec);
            HttpURLConnection c = (HttpURLConnection)url.openConnection();
            c.setRequestMethod("HEAD");
            // getInputStream sends the HEAD request, and for HTTP error statuses it throws
            // IOException. Those errors, like malformed URLs and unparsable dates, leave the
            // result at -1.
            InputStream response = c.getInputStream();
            String lastModifiedField = c.getHeaderField("Last-Modified");
            response.close();
            if( lastModifiedField == null ) {
                BrivalixSDK.Log.debug("URL did not have last modifed set:" + urlSpec);
                lastModified = -1;
            } else {
                // HTTP dates always use English day and month names
                DateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
                // getTime gives milliseconds since the epoch.
                lastModified = format.parse(lastModifiedField).getTime();
            }
        } catch ( MalformedURLException e ) {
            
        } catch ( IOException | ParseException e ) {
            
        }
        
        return lastModified;
    }
    
    public static List<String> readStringArray(JsonReader reader) throws IOException {
        List<String> result = new ArrayList<String>();
        // The reader must be positioned at the start of an array. An empty array gives an empty
        // list, and an element that is neither a string nor a number makes nextString throw
        // IllegalStateException.
        reader.beginArray();
        while ( reader.hasNext() ) {
            result.add(reader.nextString());
        }
        reader.endArray();
        return result;
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        // The loop stops at the first read that returns 0 or less, which is -1 at end of stream.
        // Neither stream is closed or flushed here.
        do {
            bytesRead = input.read(buffer, 0, BUFFER_SIZE);
            if( bytesRead > 0 ) {
                output.write(buffer, 0, bytesRead);
            }
        } while(bytesRead > 0);

    }

    public static void copyBuffer(ByteBuffer inBuffer, ByteBuffer outBuffer, int length) {
        byte[] arr = new byte[BUFFER_SIZE];
        // Example: a length of 1300 gives count 2 and bytesLeft 276, so there are two full
        // 512-byte copies and then one partial copy. Both buffers' positions advance by length.
        // Too little remaining in either buffer throws BufferUnderflowException or
        // BufferOverflowException.
        int count = length / BUFFER_SIZE;
        int bytesLeft = length % BUFFER_SIZE;
        for( int i = 0; i < count; i++ ) {
            inBuffer.get(arr);
            outBuffer.put(arr);
        }
        if(  bytesLeft > 0 ) {
            inBuffer.get(arr, 0, bytesLeft);
            outBuffer.put(arr, 0, bytesLeft);
        }
    }
    
    public static byte[] readFileBytes(File file) {
        byte[] result = null;
        // Returns null for a missing file or a read error. An existing empty file yields an empty
        // array, not null.
        if( file.exists() ) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try (InputStream input = new FileInputStream(file)) {
                copyStream(input, output);
            } catch (FileNotFoundException e) {
                return result;
            } catch (IOException e) {
                return result;
            }
            result = output.toByteArray();
        }
        
        return result;
    }
    
    public static byte[] readFileBytesFromPath(String file) {
        byte[] result = null;
       
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // There is no exists check, so a missing path surfaces as FileNotFoundException and maps
        // to null.
        try (InputStream input = new FileInputStream(file)) {
            copyStream(input, output);
        } catch (FileNotFoundException e) {
            return result;
        } catch (IOException e) {
            return result;
        }
        result = output.toByteArray();
        
        return result;
    }
}
