/*
 * Builds bitmaps for the shared graphics layer on Android, either by reusing the one bitmap passed
 * to the constructor or by decoding bytes or Base64 text into a new AndroidBitmap.
 */
package nornelin.graphics.android;

import nornelin.graphics.Bitmap;
import nornelin.graphics.BitmapFactory;
import nornelin.util.android.AndroidBase64;

/**
 * Android implementation of the bitmap factory
 */
public class AndroidBitmapFactory implements BitmapFactory
{
   private final Bitmap bitmap;
   
   /**
    * Constructor
    */
   public AndroidBitmapFactory(Bitmap bitmap)
   {
      this.bitmap = bitmap;
   }
   
   @Override
   public Bitmap createBitmap(int width, int height, Bitmap.Config mode)
   {
      // Each call reinitializes and returns that same injected instance, so an earlier result is
      // overwritten by the next call.
      bitmap.initialize(width, height, mode);
      return bitmap;
   }

   @Override
   public Bitmap createBitmap(byte[] buffer)
   {
      return new AndroidBitmap(android.graphics.BitmapFactory.decodeByteArray(buffer, 0, buffer.length));
   }

   @Override
   public Bitmap createBitmap(String encodedImage)
   {
      AndroidBase64 _base = new AndroidBase64(); 
      try
      {
         return createBitmap(_base.decode(encodedImage, 0));
      }
      catch (Exception e)
      {
         // Any failure, whether while decoding the Base64 text or while creating the bitmap, comes
         // back as null.
         return null;
      }
   }   
}
