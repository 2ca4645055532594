package nornelin.graphics.android;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import nornelin.graphics.Bitmap;
import nornelin.graphics.Color;

import java.io.OutputStream;

/**
 * Android implementation of a bitmap
 */
public class AndroidBitmap extends Bitmap 
{
   /**
    * Wrapped platform bitmap. It is null until initialize runs, or when constructed with null; the
    * methods that check for null then return 0 or do nothing.
    */
   private android.graphics.Bitmap androidBitmap;
   /**
    * Set by convertToBlackAndWhite so that repeated calls can skip the redraw; cleared by initialize.
    */
   private Config mode;
   
   /**
    * Default Constructor
    */
   public AndroidBitmap()
   {
      super();
   }
   
   /**
    * Constructor
    * @param androidBitmap bitmap to wrap
    */
   public AndroidBitmap(android.graphics.Bitmap androidBitmap)
   {
      super();
      this.androidBitmap = androidBitmap;
   }
   
   @Override
   public void initialize(int width, int height, Config mode)
   {
      // The pixel format is always ARGB_8888, whatever mode is passed.
      androidBitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
      this.mode = null;
   }

   /**
    * @return width of the bitmap OR 0 if bitmap does not exist
    */
   @Override
   public int getWidth()
   {
      if (androidBitmap == null)
         return 0;
      
      return androidBitmap.getWidth();
   }
   
   /**
    * @return  height of the bitmap OR 0 if bitmap does not exist
    */
   @Override
   public int getHeight()
   {
      if (androidBitmap == null)
         return 0;
      
      return androidBitmap.getHeight();
   }

   /**
    * Convert the image to black and white
    */
   @Override
   public void convertToBlackAndWhite()
   {
      if (androidBitmap == null)
         return;
      // Returning early avoids allocating and redrawing a second full-size bitmap once the
      // conversion has been done.
      if (mode == Config.BLACK_AND_WHITE)
         return;
      
      // draw the image through a zero-saturation filter into a new bitmap
      android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(androidBitmap.getWidth(), androidBitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(bitmap);
      Paint paint = new Paint();
      ColorMatrix cm = new ColorMatrix();
      // Saturation 0 maps each pixel to a luminance gray, so the result holds gray levels, not
      // just two colors.
      cm.setSaturation(0);
      ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
      paint.setColorFilter(f);
      c.drawBitmap(androidBitmap, 0, 0, paint);
      // The filtered copy replaces the wrapped bitmap; the old one is no longer referenced here.
      androidBitmap = bitmap;
      mode = Config.BLACK_AND_WHITE;
   }
   
   /**
    * Trims the edges of the bitmap.  Keeps the center of the image and just removes
    * white-pixels from around the image.
    */
   @Override
   public void trimWhiteSpaceAroundEdges()
   {
      if (androidBitmap == null)
         return;
      
      int width  = androidBitmap.getWidth();
      int height = androidBitmap.getHeight();
      
      //find the dimensions of the signature
      int sourceMinY = Integer.MAX_VALUE;
      int sourceMinX = Integer.MAX_VALUE;
      // Max starts at -1 and min at MAX_VALUE so the first content pixel sets all four bounds.
      // Example: content only in columns 3 to 5 gives a crop width of 5-3+1 = 3.
      int sourceMaxY = -1;
      int sourceMaxX = -1;
      for (int y = 0; y < height; ++y)
      {
         for (int x = 0; x < width; ++x)
         {
            // -1 is 0xFFFFFFFF, opaque white in ARGB. Any other value counts as content, including
            // off-white or translucent pixels.
            if (androidBitmap.getPixel(x,y) != -1)
            {
               sourceMinX = Math.min(x, sourceMinX);
               sourceMinY = Math.min(y, sourceMinY);
               sourceMaxX = Math.max(x, sourceMaxX);
               sourceMaxY = Math.max(y, sourceMaxY);
            }
         }
      }
      
      // no content pixel found, nothing to trim
      if (sourceMaxX < 0)
         return;
      
      //trim the original bitmap to just the signature bounding box
      androidBitmap = android.graphics.Bitmap.createBitmap(androidBitmap, sourceMinX, sourceMinY, sourceMaxX-sourceMinX+1, sourceMaxY-sourceMinY+1);
   }

   /**
    * @return the androidBitmap
    */
   public android.graphics.Bitmap getAndroidBitmap()
   {
      return androidBitmap;
   }

   @SuppressWarnings("boxing")
   @Override
   public boolean compress(nornelin.graphics.Bitmap.CompressFormat format, int quality, OutputStream stream)
   {
      // The quality value is passed through unchanged; Android ignores it for lossless PNG.
      return androidBitmap.compress(convertCompressFormat(format), quality, stream);
   }
   
   @SuppressLint("NewApi")
   private android.graphics.Bitmap.CompressFormat convertCompressFormat(nornelin.graphics.Bitmap.CompressFormat format)
   {
      switch (format)
      {
         case PNG :
            return android.graphics.Bitmap.CompressFormat.PNG;
         case JPEG :
            return android.graphics.Bitmap.CompressFormat.JPEG;
         // Any format other than PNG is written as JPEG.
         default :
            return android.graphics.Bitmap.CompressFormat.JPEG;
      }
   }
   
   /**
    * @see nornelin.graphics.Bitmap#fillWithColor(int, int, int, int, nornelin.graphics.Color)
    */
   @Override
   public void fillWithColor(int x, int y, int width, int height, Color color)
   {
      if (androidBitmap == null)
         return;
      
      // fill background image with solid color
      Canvas canvas = new Canvas(androidBitmap);
      Paint paint = new Paint();
      paint.setColor(convertColor(color));
      paint.setStyle(Paint.Style.FILL);
      // drawRect takes right and bottom edges, so the size is added to the origin. Example: x=10
      // and width=5 cover 10 up to 15.
      canvas.drawRect(x, y, x + width, y + height, paint);
   }
   
   private int convertColor(Color color)
   {
      switch (color)
      {
         case BLACK :
            return android.graphics.Color.BLACK;
         // Every color other than BLACK maps to opaque white.
         default :
            return android.graphics.Color.WHITE;
      
      }
   }

   @Override
   public void overlayWithText(String text, Color color)
   {
      
   }

   @Override
   public int getRGB(int x, int y)
   {
      if (androidBitmap == null)
         return 0;
      
      // Returns the packed ARGB int. 0 for a missing bitmap equals transparent black, so the two
      // cannot be told apart.
      return androidBitmap.getPixel(x, y);
   }

   @Override
   public void scaleImage(int width, int height, boolean scaleQuality)
   {
      // scaleQuality is the filter flag; true applies bilinear filtering while scaling.
      androidBitmap = android.graphics.Bitmap.createScaledBitmap(androidBitmap, width, height, scaleQuality);
   }
}
