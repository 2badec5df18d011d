package com.teltemex.erp.utilidades;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one stream into another through 8 KB buffers and returns the number of bytes moved. It is
 * a static holder with no instances.
 */
public class IoUtils 
{
  private static final String c_IOUTILS    = "IOUTILS" ;
  private static final int    BUFFER_SIZE  = 1024 * 8 ;

  private IoUtils () {}

  public static int copy (final InputStream is, final OutputStream os)
    throws Exception, IOException {
    int count = 0 ;
    final byte[] bytes = new byte[BUFFER_SIZE] ;
    final BufferedInputStream bufin = new BufferedInputStream (is, BUFFER_SIZE) ;
    final BufferedOutputStream bufout = new BufferedOutputStream( os, BUFFER_SIZE );
    try {
      int read = 0 ;
      // Loops until read returns -1 and writes only the bytes actually read, so a short final
      // chunk is not padded.
      while ( (read = bufin.read (bytes, 0, BUFFER_SIZE) ) != -1) {
        bufout.write(bytes, 0, read) ;
        count += read ;
      }
      bufout.flush() ;
    }
    finally {
      // Closing the buffered wrappers also closes the caller's streams. Close failures are only
      // logged, so they never replace an exception thrown by the copy.
      try {
        bufout.close() ;
      }
      catch (IOException e0) {
        Log.e(c_IOUTILS,e0.getMessage(),e0);
      }
      try {
        bufin.close() ;
      }
      catch (IOException e1) {
        Log.e(c_IOUTILS,e1.getMessage(),e1);
      }
    }
    return count ;
  }
}
