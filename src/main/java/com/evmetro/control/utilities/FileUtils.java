/*
 * Manages the app's folders under external storage and moves data between the network, files and
 * bitmaps. The base, cache, crash and download paths are built once from the app name in the
 * constructor. The folder methods create a directory when it is missing, so callers need no setup
 * call first. Text responses are cached in files named from the URL and expire by age. Downloads
 * resume into a side file that is renamed to the target only when complete. Bitmaps are
 * subsampled, scaled and rotated from their EXIF tag, and can be compressed back to disk.
 */
package com.evmetro.control.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;

import com.evmetro.control.callback.OnDownloadProgress;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

	private String appName;
	/**
	 * The relative paths start and end with "/", so each can be appended straight to the
	 * external-storage root; for app name "demo" the cache path is "/demo/cache/".
	 */
	private final String cache_path ;
	private final String file_path ;
	private final String crash_path ;
	private final String file_download_path ; 
	
	public FileUtils(String _appName){
		cache_path = "/" + _appName +  "/cache/";
		file_path = "/" +_appName +  "/";
		crash_path = "/" + _appName + "/crash/"; 
		file_download_path = "/" +_appName+"/download/"; 
		appName = _appName;
	}
	
	public String getFileDownloadPath(){
		return file_download_path;
	}
	
	/**
	 * Builds the File object only; nothing is written, though getAlbumDir creates the folder. The
	 * pattern gives 14 digits to the second, so two calls in the same second produce the same
	 * name.
	 */
	public File createImageFile() throws IOException {
		//Create an image file name
		String imageFileName = "";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String timeStamp = dateFormat.format(new Date());
		imageFileName = appName+"_"+ timeStamp + ".jpg";
		
	    File image = new File(getAlbumDir(),imageFileName);
	    return image;
	}
	
	public String createSysFileHolder() {
		// This local shadows the field, which is why the field is read as this.file_path below.
		String file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(file_path + this.file_path);
		if (!file.exists()) {
			// The mkdirs result is ignored, so the path is returned even if the folder could not
			// be made.
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
	
	public String createHttpCacheFileHolder() {
		String file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(file_path + cache_path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}
	
	public String createDownLoadFileHolder() {
		String file_path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(file_path + file_download_path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}	
	 
	/**
	 * Returns a path inside the download folder; the file itself is not created.
	 */
	public File getDownLoadFile( String file_name){
		String file_path = createDownLoadFileHolder();
		File filePath = new File(file_path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		return new File(file_path, file_name);		
	}
	
	public File getHttpCacheFile(String url) {
		String file_path = createHttpCacheFileHolder();
		File filePath = new File(file_path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		// The name comes from Utils.md5(url) plus ".txt", so the same URL maps to the same cache
		// file on every call.
		String path = Utils.md5(url);
		return new File(file_path, path + ".txt");
	}
	
	public String getHttpCache(String url,long milltimeout){
		File file = getHttpCacheFile(url);
		// Only a non-empty file is read. A timeout of 0 means no expiry. Otherwise the file's age
		// since its last write must not exceed milltimeout; with 60000 and a file written 90 s
		// ago, "" is returned.
		if(file.exists() && file.length() > 0 && (milltimeout == 0 || (System.currentTimeMillis()-file.lastModified()) <= milltimeout)){  
            //定义一个StringBuffer对象存储从文件中读出的数据  
            StringBuffer sb = new StringBuffer();  
            FileInputStream in;  
            try {  
                in = new FileInputStream(file);  
                //将FileInputStream转换成InputStreamReader  
                InputStreamReader ins = new InputStreamReader(in,"utf8");  
                //将InputStreamReader转换成BufferedReader  
                BufferedReader br = new BufferedReader(ins);  
                String line = null;  
                //接收从文件中读取的数据  
                while((line = br.readLine()) != null){   
                    sb.append(line);//每次读取一行，将这行的数据放到sb中，然后在读取下一行  
                }  
                br.close();  
                ins.close();  
                in.close();  
            } catch (FileNotFoundException e) {  
                e.printStackTrace();  
            } catch (IOException e) {  
                e.printStackTrace();  
            }  
            // After an IO error, whatever was read before it is returned, possibly empty.
            return sb.toString();
		}
		return "";
	} 
	
	/**
	 * Overwrites the whole file in UTF-8, matching the reader, and the new modification time
	 * resets the age that getHttpCache checks.
	 */
	public void writeHttpCache(String url,String content){
		File file = getHttpCacheFile(url);
		try {  
            //创建一个FileOutputStream对象,outputstream  
            OutputStream outstream = new FileOutputStream(file);  
            //创建一个OutputStreamWriter对象  
            OutputStreamWriter out =new OutputStreamWriter(outstream, "utf8");  
			out.write(content);
            //清空  
            out.flush();  
            //关闭  
            out.close();  
            //关闭  
            outstream.close();  

        } catch (IOException e) {  
            e.printStackTrace();  
        }
	}
	
	public void deleteHttpCache(String url){
		File file = getHttpCacheFile(url);
		if(file.exists()){
			file.delete();
		}
	}
	/**
	 * The same url and suffix always give the same file in the base folder, which lets
	 * downloadFile find a finished download without using the network.
	 */
	public File getFile(String url, String suffix) {
		String file_path = createSysFileHolder();
		File filePath = new File(file_path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		String path = Utils.md5(url);
		return new File(file_path, path + "." + suffix);
	}

	public File getFileByTime(String suffix) {
		String file_path = createSysFileHolder();
		File filePath = new File(file_path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		// The formatted time has a resolution of one second, so two calls within a second return
		// the same name.
		Time time = new Time();
		time.setToNow();			
		return new File(file_path, time.format("%Y%m%d%H%M%S") + "." + suffix);
	}

	/**
	 * The folder is appName/big under the shared public Pictures directory, not under the app's
	 * own base path.
	 */
	public File getAlbumDir() {		
	    File mAppDir =  new File(Environment.getExternalStoragePublicDirectory(
	            Environment.DIRECTORY_PICTURES),appName+"/big");
	    if (!mAppDir.exists()) {
	        mAppDir.mkdirs();
	    }
	   return mAppDir;
	}
	
	/**
	 * The first decode with inJustDecodeBounds only fills outWidth and outHeight. The second
	 * decode uses the sample size computed from them.
	 */
	public	Bitmap getSmallBitmap(String file_path, int width, int height) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file_path, options);
		options.inSampleSize = calculateInSampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file_path, options);
	}
	
	public	Bitmap getSmallBitmapByBigPercent(String file_path, int width, int height) {
		// Stays 0 when the EXIF data cannot be read, so the image is then returned unrotated.
		int degress = 0;
		try {
			ExifInterface exif = new ExifInterface(file_path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degress = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degress = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degress = 270;
			} 
		} catch (IOException e) {
			e.printStackTrace();
		}
		  BitmapFactory.Options options = new BitmapFactory.Options(); 
		  options.inJustDecodeBounds = true;
		 
		  BitmapFactory.decodeFile(file_path,options); 
		  int src_width = options.outWidth; 
		  int src_height = options.outHeight; 
		  int thumb_width = width; 
		  int thumb_height = height; 
		  
		  // When one requested side is 0, the other side is capped at the source size.
		  if((thumb_width ==0 || thumb_height ==0)){
				if(thumb_width>src_width)
				   thumb_width = src_width;
				if(thumb_height>src_height)
					thumb_height = src_height;					
		  }

		  // If both sides are 0, the source size is used. If one side is missing, it is derived
		  // from the aspect ratio: a 4000x3000 source with width 800 and height 0 gives height
		  // 800*3000/4000 = 600.
		  if(thumb_height==0 && thumb_width==0){ 
		   thumb_width = src_width; 
		   thumb_height = src_height; 
		  }else if(thumb_width<=0){ 
		   thumb_width = src_width*thumb_height/src_height; 
		  }else if(thumb_height<=0){ 
		   thumb_height = thumb_width*src_height/src_width; 
		  } 
		   
		  float dst_width = 0; 
		  float dst_height = 0; 
		  // A box larger than the source on both sides keeps the source size, so there is no
		  // upscaling. Otherwise the image is fitted by its limiting side: 4000x3000 in 800x800
		  // has box ratio 1.0, not above 1.33, so dst is 800x600.
		  if(thumb_width>src_width && thumb_height > src_height ){ 
		   dst_width = src_width; 
		   dst_height = src_height; 
		  }else if((float)thumb_width/(float)thumb_height > (float)src_width/(float)src_height){ 
		   dst_height = thumb_height; 
		   dst_width = dst_height*src_width/src_height; 
		  }else{ 
		   dst_width = thumb_width; 
		   dst_height = dst_width*src_height/src_width; 
		  } 

		  // The subsampled decode can still be larger than dst, so the matrix below finishes the
		  // scaling.
		  options.inSampleSize = calculateInSampleSize(options,(int)dst_width,(int)dst_height);;
		  options.inJustDecodeBounds = false; 

		  Bitmap bitmap =  BitmapFactory.decodeFile(file_path,options);
		  // Rotation and scaling are applied in one createBitmap pass. The scale factors use the
		  // decoded size, not the original size.
		  if (degress!=0|| (src_width > dst_width || src_height > dst_height)){
				src_width = bitmap.getWidth();
				src_height = bitmap.getHeight();
				Matrix mat = new Matrix();
				if (degress!=0)
					mat.postRotate(degress);
				if (src_width > dst_width || src_height > dst_height)
					mat.postScale(dst_width / src_width, dst_height / src_height);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, src_width,
						src_height, mat, true);
		 }

		  return bitmap;
		 }
	
	/**
	 * Each side's ratio is rounded and the smaller one is taken, so neither side drops far below
	 * the request. For 1000x500 asked as 300x300, 500/300 rounds to 2 and 1000/300 to 3, giving 2.
	 */
	public  int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
	
	/**
	 * Returns null for a null file or for any IOException. The file is read in 1000-byte chunks.
	 */
	public byte[] getBytesFromFile(File f) {
		if (f == null) {
			return null;
		}
		   
		try {
			FileInputStream stream = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = stream.read(b)) != -1)
			out.write(b, 0, n);
			stream.close();
			out.close();
			return out.toByteArray();
		} catch (IOException e) {
			
		}
		return null;
	}	
	
	/**
	 * A non-empty file_name targets the download folder. Otherwise the name comes from the URL
	 * with type as suffix in the base folder. Returns the absolute path, or "" on failure.
	 */
	public String downloadFile( String url,String type,String file_name,OnDownloadProgress eventDownloadProgress) {
		File file;
		if(!TextUtils.isEmpty(file_name)){
			file = getDownLoadFile(file_name);
		}else{
			try{
			   file = getFile(url,type);	
			}catch(Exception ex){
				return "";
			}	
		}
	
		// An existing non-empty target counts as already downloaded.
		if(file.exists() && file.length() > 0){
			return file.getAbsolutePath();
		}
		
		String ret = "";
		
		// partial download kept beside the target and resumed from its current length
		File   download_file = new File(file.getAbsolutePath() + "."+appName);
		// length() of a missing side file is 0, so a fresh download starts at offset 0.
		long download_size = download_file.length();
		
		byte[] buffer = new byte[16384];
		
		RandomAccessFile fos = null;
		InputStream is = null;
		
		URLConnection connection = null;
		long total = 0;
		try {
			URL u = new URL(url);
			// This first connection is only used to read the content length; the bytes come from
			// the second connection.
			connection = u.openConnection();
			connection.setConnectTimeout(20000);
		} catch (Exception ex) {
			return ret;
		}
		
		// Timeouts are in milliseconds: 20 s to connect and 30 min per read. Identity encoding
		// keeps the reported length equal to the bytes written.
		connection.setReadTimeout(1800000); 
		connection.setRequestProperty("Accept-Encoding", "identity");	
		try {
			total = connection.getContentLength();
			
			// With an unknown length (-1), or a side file already at least total, nothing is
			// fetched.
			if (total > 0){
				if(total > download_size){
					if(eventDownloadProgress !=null){
						eventDownloadProgress.onProgress(total, download_size);
					}
					
					try {
						connection =  new URL(url).openConnection();
						connection.setConnectTimeout(20000);
					} catch (Exception ex) {
						return ret;
					}					

					connection.setReadTimeout(1800000); 
					connection.setRequestProperty("Accept-Encoding", "identity");		
					connection.setRequestProperty("Range", "bytes="+download_size+"-"+total);
					
					is = connection.getInputStream();
					// A missing Content-Range header means the server sent the whole body, so
					// writing restarts at offset 0.
					if (connection.getHeaderField("Content-Range") == null) download_size = 0;
			        fos =new RandomAccessFile(download_file,"rw");
			        
			        // Opening with "rw" keeps the bytes already there and seeks to the resume
			        // point.
			        fos.seek(download_size);
			  
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						download_size += len;
						
						if(eventDownloadProgress !=null){
							// Progress is reported once before reading and after each chunk as
							// (total, bytes so far).
							eventDownloadProgress.onProgress(total, download_size);
						}						
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return ret;
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (IOException ex) {

				}
			if (is != null)
				try {
					is.close();
				} catch (IOException ex) {

				}
		}
		
		// The rename happens only when the byte count equals total. A short file stays as the side
		// file for the next call to resume, and the renameTo result is not checked, so the exists
		// test below decides the return.
		if (total != 0 && total == download_size){
			try {
				download_file.renameTo(file);
			} catch (Exception ex) {
				ex.printStackTrace();
				return ret;
			}
		}
		
		if (fos != null)
			try {
				fos.close();
			} catch (IOException ex) {

			}
		if (is != null)
			try {
				is.close();
			} catch (IOException ex) {

			}
		
		// The path is returned only when the target file now exists and is non-empty.
		if (file.exists() && file.length() > 0)
		{
			ret = file.getAbsolutePath();	
		}
		
		return ret;
	}
	
	/**
	 * Halves both sides until the next halving would take either below 70, adding 1 to scale each
	 * time. For 1000x800 this runs 500x400, 250x200, 125x100, then stops, giving inSampleSize 4.
	 * Returns null on IOException.
	 */
	public static Bitmap decodeFile(File f){
	        Bitmap b = null;
	        final int IMAGE_MAX_SIZE = 70;

	        FileInputStream fis=null;
			try {
				BitmapFactory.Options o = new BitmapFactory.Options();
				o.inJustDecodeBounds = true;
		        
		        fis = new FileInputStream(f);
			
				BitmapFactory.decodeStream(fis, null, o);


				int scale = 1;
				int width_tmp = o.outWidth;
				int height_tmp = o.outHeight;
				while(true){
					if (width_tmp / 2 < IMAGE_MAX_SIZE || height_tmp / 2 < IMAGE_MAX_SIZE) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					++scale;
				}

				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				fis.close();
				// The stream is reopened because the bounds pass has already consumed it.
				fis = new FileInputStream(f);
				b = BitmapFactory.decodeStream(fis, null, o2);
				fis.close();
	        	
	        } catch (IOException e) {
			}
			return b;
	}
	
	/**
	 * Throws when the EXIF data cannot be read. With no rotation tag, the same bitmap object is
	 * returned; otherwise a rotated copy is returned.
	 */
	public static Bitmap getNomalPic(String currentPhotoPath, Bitmap bitmap,
			int screenWidth, int screenHeight) throws Exception {
		int degress = 0;
		ExifInterface exif = new ExifInterface(currentPhotoPath);
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			degress = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			degress = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			degress = 270;
		} 	
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		while (screenWidth < width
				&& screenHeight < height) {
			width = width / 2;
			height = height / 2;
		}
		if (degress!=0){
			Matrix mat = new Matrix();
			mat.postRotate(degress);
			Bitmap tempbitmap = Bitmap.createBitmap(bitmap, 0, 0,
					bitmap.getWidth(), bitmap.getHeight(), mat, true);
			return tempbitmap;
		}else{
			return bitmap;
		}
		
	}
	
	/**
	 * Compresses into memory, writes those bytes to dst_filename and returns them. Returns null if
	 * compress fails. Because bytes is set before the file is opened, a failed file write can
	 * still return data.
	 */
	public byte[] compressPicAndSaveReturnBytes(Bitmap bitmap,String dst_filename, Bitmap.CompressFormat format,int quality) {
        
		byte[] bytes=null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (bitmap.compress(format, quality, baos))
			{
		         bytes = baos.toByteArray();
					File dst_file = new File(dst_filename);
					FileOutputStream out = new FileOutputStream(dst_file);
					baos.writeTo(out);
					out.flush();
					out.close();
					baos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        return bytes;
    }	
	
}
