/*
 * Shows a network image cropped to a circle. A load call percent-encodes the URL text, or falls
 * back to a placeholder URL or a local resource, and starts a LoadImageTask. The task derives a
 * hashed file name from the URL. If a file of that name exists, the image comes from the static
 * memory cache or is decoded from that file; otherwise it is downloaded, written to that file and
 * cached. Back on the UI thread the bitmap is cut to a square, masked to a circle and set on the
 * view.
 */
package com.dalnotro.happiness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.nutz.lang.Files;
import org.nutz.lang.Lang;
import org.nutz.lang.Streams;

/**
 * ImageView that downloads an image on a background task, caches it as a file on external storage
 * and in the shared static memory cache, and shows it cropped to a circle.
 */
public class RoundImageView extends ImageView {
	
	/**
	 * 网络图片资源缓存: 按位图字节数计, 最多占可用内存的 1/8, 超出时丢弃最久未用的
	 */
	public static LruCache<String, Drawable> NET_IMAGE_CACHE = new LruCache<String, Drawable>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		// The cache is static and shared by every view. Entries are sized in bytes so they match
		// the byte budget of maxMemory()/8. Every value put here must be a BitmapDrawable, or this
		// cast throws.
		@Override
		protected int sizeOf(String key, Drawable value) {
			return ((BitmapDrawable) value).getBitmap().getByteCount();
		}
	};
	/**
	 * Set by createCacheDir() in onPreExecute, before doInBackground builds file paths from it; it
	 * stays null until the first task starts.
	 */
	private File cacheDir; 
	 //画笔线宽度
    private static final int STROKE_WIDTH = 4;	

	public RoundImageView(Context context) {
		super(context);
	}
	
	public RoundImageView(Context context,  AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}
	
	/**
	 * 创建图片缓存目录
 	 */
	private void createCacheDir(){
		// Every instance uses the same imageCache folder under the external storage root, so cache
		// files are shared across views.
		cacheDir = new File(Environment.getExternalStorageDirectory(),"imageCache");
		if(!cacheDir.exists()) {//如果目录不存在,则新建一个
			cacheDir.mkdirs();
		}
	}
	
	/**
	 * 异步加载图片
	 * @param url 网络URL地址
	 * @param placeHolder URL为空时改为加载的网络地址
	 */
	public void load(String url,String placeHolder){
		try {
			
			// 对非ASCII字符（如中文）进行编码
	        StringBuilder b = new StringBuilder();  
	        // First pass: chars with codes 1 to 127 are copied, and any other char becomes its
	        // UTF-8 percent form, e.g. 'é' becomes %C3%A9. Spaces pass through here and only
	        // become %20 in getEncodeURl.
	        for (char c : url.toCharArray()) {  
	            if (c < 128 && c > 0) {  
	                b.append(c);  
	            } else {  
	                b.append(URLEncoder.encode(c + "", "UTF-8"));  
	            }  
	        }  
	        
	        String surl = b.toString();
			
			if(surl==null || surl.equals("")||surl.equals("")){
				// With no usable url, the placeholder is used as a full address, without encoding.
				// With no placeholder nothing is loaded and the view keeps its current image.
				if(placeHolder!=null&&!(placeHolder.equals(""))){
					URL httpUrl = new URL(placeHolder);
					new LoadImageTask().execute(httpUrl);
				}
				return;			
			}else {
				
				// 将url中中文特殊字符处理成URL标准编码字符 
				String encodeURl = getEncodeURl(surl);
				
				URL httpUrl = new URL(encodeURl);
				new LoadImageTask().execute(httpUrl);
			}
		} catch(Exception ex){
			// Malformed URLs and encoding errors end here; the view keeps its current image.
			System.err.println("动态加载图片失败:"+ex.getLocalizedMessage());
		}
	}
	
	/**
	 * @param url
	 * @return
	 */
	private String getEncodeURl(String url) {
		// 将url中中文特殊字符处理成URL标准编码字符  
		
		String encodeUrl = "";
		// Second pass over already-encoded text. The '%' and hex digits from the first pass are
		// one byte each, so they are kept rather than encoded twice. A space becomes %20, and a
		// multi-byte char goes through the one-argument URLEncoder.encode with the platform
		// charset. E.g. "a b%C3" becomes "a%20b%C3".
		for(int i = 0; i < url.length(); i++){
			String str = url.charAt(i) + "";
			byte[] by = str.getBytes();
			if(by.length == 1 && !str.equals(" ")){
				// 说明该文字为英文或都数字
				encodeUrl += str;
			}else if(str.equals(" ")){
				// 空白字符替换为%20
				encodeUrl += "%20";
			}else{
				encodeUrl += URLEncoder.encode(str);
			}
		}
		return encodeUrl;
	}
	
	/**
	 * 异步加载图片
	 * @param url 网络URL地址
	 * @param resource URL为空时从本地加载的资源id
	 */
	public void load(String url,int resource){
		try {
			// A null or empty url falls back to the local resource id, and ids of 0 or less are
			// ignored. Unlike load(String,String), this overload skips the first encoding pass.
			if(url==null || url.equals("")){
				if(resource >0){
					
					setImageResource(resource);
				}
				return;			
			}else {

				// url中中文特殊字符处理url编码
				String encodeURl = getEncodeURl(url);
				
				URL httpUrl = new URL(encodeURl);
				new LoadImageTask().execute(httpUrl);
			}
		} catch(Exception ex){
			System.err.println("动态加载图片失败:"+ex.getLocalizedMessage());
		}
	}
	
	/**
	 * 异步加载图片
	 * @param url 网络URL地址
	 */
	public void load(String url){
		
		// The null literal resolves to load(String,String), since null cannot convert to int.
		load(url,null);
	}
	
	/**
	 * 异步加载指定路径的图片
 	 */
	private class LoadImageTask extends AsyncTask<URL, Integer, Drawable>{

		/**
		 * AsyncTask runs this on the UI thread before doInBackground, which is what guarantees
		 * cacheDir is set in time.
		 */
		@Override
		protected void onPreExecute() {
			//创建本地图片缓存
			createCacheDir();
			
		}

		@Override
		protected Drawable doInBackground(URL... params) {

			Drawable d = null;
			File descFile =null;
			//计算网络地址对应的唯一MD5值,作为缓存文件名
			String filePath = params[0].toString();
			// The key is md5 of "md5(url).suffix", hashed again. The file name and the
			// memory-cache key are therefore one string, so the same URL maps to the same entry in
			// every view.
			String name = String.format("%s.%s",Lang.md5(filePath),Files.getSuffixName(filePath));
			String nameMd5 = Lang.md5(name);
			descFile = new File(cacheDir,nameMd5);
			//判断缓存文件是否存在,存在则从缓存读取
			if(descFile.exists()){
				//从内存缓存读出来，提升效率
				if(NET_IMAGE_CACHE.get(nameMd5)!=null){
					d = NET_IMAGE_CACHE.get(nameMd5);
				}else{
				 	// Memory-cache miss on an existing file: the file is decoded and cached. If
				 	// decoding gives null, nothing is cached.
				 	d = Drawable.createFromPath(descFile.getAbsolutePath());
				 	if (d != null) {
				 		NET_IMAGE_CACHE.put(nameMd5, d);
				 	}
				}
				
			}else{
				//网络下载图片
				FileOutputStream fos = null;
				InputStream is =null;
				URL url = null;
				HttpURLConnection conn = null;
				try{
					url=params[0];
					conn  = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					// Any status other than 200 leaves d null and creates no file, so a later load
					// tries again.
					if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
						is = conn.getInputStream();
						
						// The body is written to the cache file in 1024-byte chunks, then decoded
						// from disk rather than from the stream.
						fos = new FileOutputStream(descFile);
						byte[] buffer = new byte[1024];
						int len=-1;
						while((len=is.read(buffer))!=-1){
							fos.write(buffer,0,len);
						}
						is.close();
						fos.close();
						d = Drawable.createFromPath(descFile.getAbsolutePath());
					//放入内存缓存
					 	if (d != null) {
					 		NET_IMAGE_CACHE.put(nameMd5, d);
					 	}
					}
				}catch(Exception ex){
					// 下载中断时删掉不完整的缓存文件, 下次重新下载
					descFile.delete();
					System.out.println("下载图片失败:"+url+">>"+ex.getLocalizedMessage());
				}finally{
					// safeClose also handles the streams already closed above and any left open by
					// an exception.
					Streams.safeClose(is);
					Streams.safeClose(fos);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
			return d;
		}
		
		@Override
		protected void onPostExecute(Drawable result) {
			// A null result, from a failed download or decode, leaves the view unchanged.
			if(result!=null){
				//设置指定图片
				BitmapDrawable bitmapDB=(BitmapDrawable)result;
				paintTheImg(result,bitmapDB.getBitmap());
			}
		}
	}
	
	private void paintTheImg(Drawable result, Bitmap source) {
		setImageBitmap(toRoundBitmap(source));
	}
	
	/**
	 * 矩形图片转换为圆形
	 * @param bitmap 传入Bitmap对象
	 * @return
	 */
	private  Bitmap toRoundBitmap(Bitmap bitmap) {
	    int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    float roundPx;
	    float left,top,right,bottom,dst_left,dst_top,dst_right,dst_bottom;
	    // Crops to a square whose side is min(width, height). A tall image keeps its top square,
	    // and a wide one is centered horizontally. E.g. 300x200 gives roundPx 100, clip 50, src
	    // (50,0,250,200) and dst (0,0,200,200). Integer division rounds down, so 301x200 gives
	    // clip 50 and a 201-wide src scaled into the 200-wide dst.
	    if (width <= height) {
	        roundPx = width / 2;
	        top = 0;
	        bottom = width;
	        left = 0;
	        right = width;
	        height = width;
	        dst_left = 0;
	        dst_top = 0;
	        dst_right = width;
	        dst_bottom = width;
	    } else {
	        roundPx = height / 2;
	        float clip = (width - height) / 2;
	        left = clip;
	        right = width - clip;
	        top = 0;
	        bottom = height;
	        width = height;
	        dst_left = 0;
	        dst_top = 0;
	        dst_right = height;
	        dst_bottom = height;
	    }    
	    // ARGB_8888 keeps an alpha channel, so the area outside the circle can stay transparent.
	    Bitmap output = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	    final Paint paint = new Paint();
 
	    
	    final Rect src = new Rect((int)left, (int)top, (int)right, (int)bottom);
	    final Rect dst = new Rect((int)dst_left, (int)dst_top, (int)dst_right, (int)dst_bottom);
        // 创建对应大小的RectF  
	    final RectF rectF = new RectF(dst); 
	      
	    paint.setAntiAlias(true);  
	    canvas.drawARGB(0, 0, 0, 0);   
	    
	    //设置画笔为白色，边框为白色
	    paint.setColor(Color.WHITE);
	    paint.setStrokeWidth(STROKE_WIDTH);
	    // A rounded rect whose radius is half the side is a filled white circle, which serves as
	    // the mask for the next draw.
	    canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	    
	    // SRC_IN keeps bitmap pixels only where the circle was drawn; everything else stays
	    // transparent from drawARGB(0,0,0,0).
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, src, dst, paint);
	    return output;
	}
}
