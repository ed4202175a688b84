/*
 * Supplies a fixed set of five cover-flow images to a gallery. The constructor reads one style
 * resource id and then fills the view's shared adInfos table from the "coolpadAdInfo" config list,
 * as five rows of seven strings. getView takes column 1 of a row as the image name and fetches
 * that image over HTTP. It turns the decoded bitmap into a cover image and sets it on a reused or
 * new ImageView. A non-200 reply or any exception falls back to the bundled ad3 drawable.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.icbc.android.R;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.util.coverflow.CoverFlowImageUtil;
import com.icbc.coolpad.util.json.JsonList;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CoverFlowAdapter extends BaseAdapter
{
	final ICBCLoginCoverFlowView coverFlowView;
 private Context context;
 int resourceId;
  
 public CoverFlowAdapter(ICBCLoginCoverFlowView coverFlow, Context c)
 {
	 coverFlowView = coverFlow;
   context = c;
   // Only index 0 of the styled attributes is read; after recycle the TypedArray must not be
   // touched again.
   TypedArray attrs = context.obtainStyledAttributes(com.icbc.android.StyleableIds.styleableAndroidAttrs);
   resourceId = attrs.getResourceId(0, 0);
   attrs.recycle();
   
   // Called last, so adInfos is filled before the constructor returns the adapter to the gallery.
   loadAdInfo();
 }
 
 public void loadAdInfo()
 {
  // A fresh 5x7 table replaces any earlier one; if loading stops early, the cells not yet reached
  // stay null.
  coverFlowView.adInfos = new String[5][7];
  try{
   JsonList adInfoArray = coverFlowView.jsonConfig.getList("coolpadAdInfo");
   JsonList adLineInfoArray = null;
   for(int i = 0; i < 5; i++){
    try{
     // If reading row i throws, for example on a shorter list, the last row is reused; with two
     // rows, rows 2, 3 and 4 all copy row 1.
     adLineInfoArray = adInfoArray.getList(i);
    }catch(Exception e){
     adLineInfoArray = adInfoArray.getList(adInfoArray.size()-1);
    }
    for(int j = 0; j < 7; j++){
     // 先试读一次，失败时忽略
     try{
      adLineInfoArray.getString(j);
     }catch(Exception e){
     
     }
     
     // An exception here is not caught by the inner block, so it ends the whole load through the
     // outer catch and leaves the later cells null.
     coverFlowView.adInfos[i][j] = new String(adLineInfoArray.getString(j));
    }
   }
  }catch(Exception exception){
   CoolPadState.log("InitAdInfoArray error" , exception.toString());
  }
 }
 
 @Override
 public int getCount()
 {
  // The count is fixed at five, matching the rows of adInfos.
  return 5;
 }
 
 @Override
 public Object getItem(int position)
 {
  return position;
 }
 
 @Override
 public long getItemId(int position)
 {
  return position;
 }

 @Override
 public View getView(int position, View convertView, ViewGroup parent)
 {
  ImageView imageView;
  
  // The gallery hands back views that this method created, and those are all ImageViews, so the
  // cast holds.
  if (convertView != null)
  {
   imageView = (ImageView)convertView;
  }
  else
  {
   imageView = new ImageView(context);
  }
  
  try{
   // Column 1 of the row at this position is sent as the image query parameter.
   String picReq = CoolPadState.getServerUrl() + "/servlet/ICBCHttpSourceServlet?urlName="+"iPadPicPath"+"&image="+coverFlowView.adInfos[position][1];
   CoolPadState.log("---------->AdInfoArray",coverFlowView.adInfos.toString());
   CoolPadState.log("---------->picName",coverFlowView.adInfos[position][1]);
   CoolPadState.log("---------->picReq",picReq);
   
   HttpGet getRequest = new HttpGet(picReq);
   HttpClient client = CoolPadState.createHttpClient();
   HttpParams httpParams = client.getParams();
   // Connect timeout is 3000 ms and read timeout is 5000 ms.
   HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
   HttpConnectionParams.setSoTimeout(httpParams, 5000);
   
   HttpResponse getResponse = client.execute(getRequest);
   if(getResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
    InputStream inputStream = getResponse.getEntity().getContent();
    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
    
    BitmapFactory.Options opt = new BitmapFactory.Options();
    // A sample size of 2 decodes at half width and half height, which is a quarter of the pixels.
    opt.inSampleSize = 2;
    coverFlowView.bitmaps[position] = BitmapFactory.decodeStream(bufferedInputStream, null, opt);
    bufferedInputStream.close();
    inputStream.close();
    
    imageView.setImageBitmap(CoverFlowImageUtil.createCoverImage(coverFlowView.bitmaps[position]));
    // The decoded source is recycled only after the cover image built from it has been set on the
    // view.
    coverFlowView.bitmaps[position].recycle();
   }else{
    Resources resources = context.getResources();
    BitmapFactory.Options opt = new BitmapFactory.Options();
    opt.inSampleSize = 2;
    Bitmap defaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.ad3, opt);
    imageView.setImageBitmap(CoverFlowImageUtil.createCoverImage(defaultBitmap));
    defaultBitmap.recycle();
   }
  }catch(Exception exception){
   CoolPadState.log("Exception",exception.toString());
   InputStream is = context.getResources().openRawResource(R.drawable.ad3);
   Bitmap bitmap = new BitmapDrawable(is).getBitmap();
   coverFlowView.bitmaps[position] = bitmap;
   imageView.setImageBitmap(CoverFlowImageUtil.createCoverImage(bitmap));
   bitmap.recycle();
   // On any failure, column 4 of this row is overwritten with "3", alongside the ad3 fallback
   // image.
   coverFlowView.adInfos[position][4] = "3";
  }
  
  imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
  // Each item is laid out at 160 by 122 pixels, and a larger image is scaled down uniformly to fit
  // inside that box.
  imageView.setLayoutParams(new Gallery.LayoutParams(160, 122));
  
  return imageView;
 }

}
