/*
 * Loads an image from a URL on a background thread and passes the Drawable to a callback, posted
 * through a Handler to the thread that built the loader. All the work starts in the constructor. A
 * static map of soft references keyed by URL is checked first, and when it still holds a drawable
 * the callback gets it at once.
 */
package ks.app.Annar.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ks.app.Annar.core.Base;

public class AsyncImageLoader 
{
     /**
      * Each instance creates its own pool of 10 threads, shut down once its one task is submitted,
      * so its thread ends after the download.
      */
     private ExecutorService executorService = Executors.newFixedThreadPool(10);
     /**
      * Static, so all loaders share it; soft references let the garbage collector clear the
      * drawables when memory runs low.
      */
     public static Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
     /**
      * Bound to the looper of the constructing thread, so the constructor must run on a thread
      * that has a looper, such as the main thread.
      */
     private final Handler handler = new Handler();
     public AsyncImageLoader(final String imageUrl,final ImageCallback callback)
     {
         if(imageCache.containsKey(imageUrl))
         {//从缓存中获取 
             SoftReference<Drawable> softReference = imageCache.get(imageUrl); 
             if(softReference.get() != null)
             { 
                 callback.imageLoaded(softReference.get());
             } 
         }
         executorService.submit(new Runnable() { 
            @Override
             public void run() 
             {
                 try 
                 {
                     final Drawable drawable = loadImageFromUrl(imageUrl);
                     if(drawable!= null)
                     {
                         handler.post(new Runnable()
                          { 
                            @Override
                            public void run() 
                             {
                                 callback.imageLoaded(drawable);
                             } 
                         }); 
                     }
                     else
                     {
                     	// Called on the pool thread, not through handler.
                     	Base.queryAlert("数据读取出错");
                     }
                 }
                 catch (Exception e) 
                 { 
                     // Because the task goes in through submit, this exception is held in the
                     // discarded Future and is not thrown on any thread.
                     throw new RuntimeException(e); 
                 } 
             }
        });
         executorService.shutdown();
     }
     
     protected Drawable loadImageFromUrl(String imageUrl)
     {
        try 
         { 
             // Null when the download fails or the bytes don't decode, so the caller shows the error.
             Bitmap bitmap = Misc.getHttpBitmap(imageUrl);
             return bitmap == null ? null : new BitmapDrawable(bitmap);
         } 
         catch (Exception e) 
         { 
             throw new RuntimeException(e); 
         }
     }
     
 	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
}
