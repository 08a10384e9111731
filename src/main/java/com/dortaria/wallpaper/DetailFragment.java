/*
 * Shows one wallpaper's details: it fetches the record for a pid from the server, fills the text
 * views, tag grid and action bar, and loads the image through the image loader. Once the image is
 * loaded, it is shown scaled to the layout width and also written as a PNG to a temp file, whose
 * file Uri becomes `wallpaper`. Set, edit, save, share and open all work from that Uri. If a
 * button is pressed before the Uri exists, the progress dialog is shown and the choice is stored
 * in `postaction` as a code from 1 to 5, which `SaveTempForUri` runs once the file is written.
 * Set, edit and save also start `addDownload`, which reports a download for the same pid.
 */
package com.dortaria.wallpaper;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.dortaria.wallpaper.editor.EditorActivity;
import com.dortaria.wallpaper.utils.AppConstant;
import com.dortaria.wallpaper.utils.ExpandableHeightGridView;
import com.dortaria.wallpaper.utils.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here is shared between UI callbacks and the async tasks. `pid` picks the record, `url` is
 * the image address, and `wallpaper` stays null until the temp file exists.
 */
public class DetailFragment extends Fragment {

	/**
	 * One parser instance serves both `GetProductDetails` and `addDownload` for their HTTP
	 * requests.
	 */
	JSONParser jsonParser = new JSONParser();
	ImageView imageView;
	String filepath;

    private final String baseurl= AppConstant.BASE_URL;

	// urls for product details and download counting
	private final String url_product_details = baseurl + "get_product_details.php";
	/**
	 * Both endpoint URLs are built once per fragment instance from `AppConstant.BASE_URL`.
	 */
	private final String url_download_product = baseurl + "add_download.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	private static final String TAG_PRODUCT = "product";
	private static final String TAG_PID = "pid";
	private static final String TAG_NAME = "name";
	private static final String TAG_DESCRIPTION = "description";
	private static final String TAG_DOWNLOADS = "downloads";
	private static final String TAG_TAGS = "tags";
	private static final String TAG_CREATED = "created_at";
	private static final String TAG_URL = "url";
	
	/**
	 * Set on the UI thread from the product record's url field; `onDestroy` uses it again to evict
	 * the image from the memory cache.
	 */
	String url;
	String pid;
	
	/**
	 * Created anew in each `GetProductDetails.onPreExecute`. The action handlers reshow this same
	 * dialog while they wait for the temp file, and `SaveTempForUri.onPostExecute` dismisses it.
	 */
	private ProgressDialog pDialog;
	TextView textDetail;
	ScrollView scrollView;
	/**
	 * Every action checks this for null first; it becomes non-null only after `SaveTempForUri` has
	 * written the temp file.
	 */
	Uri wallpaper;
	ExpandableHeightGridView tagGridView;
	/**
	 * Holds the trimmed tags in adapter order, so a grid position indexes straight into this array
	 * in the item click handler.
	 */
	String[] tagArray;
	View view;
	/**
	 * Pending action code: 1 set, 2 edit, 3 save, 4 share, 5 open; null means nothing is waiting.
	 * Each press overwrites it, so only the last choice made while waiting runs.
	 */
	Integer postaction;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// The inflated view is kept in a field because `updateDetail` and `onActivityCreated` look
    	// up children in it later.
    	view = inflater.inflate(R.layout.layout_detailfragment, null);

        //Sets up fragment if empty page or wallpaper page
        Bundle bundle = getArguments();
        // No arguments means no wallpaper is selected: the empty placeholder is shown and no
        // request is made. Otherwise the pid stored under key "TAG_PID" starts the load.
        if (bundle == null) {
            LinearLayout mainLayout = (LinearLayout)view.findViewById(R.id.empty);
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            pid = bundle.getString("TAG_PID");
            new GetProductDetails().execute();
        }
    
	    //Hide Actionbar Navigation Back Button if Single Pane
	    boolean singlepane = MainActivity.getPane();
	    // When `MainActivity.getPane()` returns true, the action bar's custom view is made
	    // invisible.
	    if(singlepane){
	    	getActivity().getActionBar().getCustomView().setVisibility(View.INVISIBLE);
	    }

	    //Find image view
        imageView = (ImageView) view.findViewById(R.id.image_view);

        return view; 
    }
    
    /**
     * Switches to another wallpaper without recreating the fragment: it replaces `pid`, starts a
     * new load and hides the placeholder. `view` must already be inflated, so this only works
     * after `onCreateView`.
     */
    public void updateDetail(String detail){
    	pid = detail;
        new GetProductDetails().execute();
        LinearLayout mainLayout = (LinearLayout)view.findViewById(R.id.empty);
        mainLayout.setVisibility(View.GONE);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
		// Without this call `onCreateOptionsMenu` is not invoked for the fragment, and the zoom
		// item would never appear.
		setHasOptionsMenu(true);
 		
 		view.findViewById(R.id.setbutton).setOnClickListener(
				new View.OnClickListener() {
				  public void onClick(View v) {
			 			// All action buttons follow one pattern: act at once and count a download
			 			// if the Uri is ready, otherwise show the wait dialog and record the
			 			// action code.
			 			if (wallpaper!=null){
			 				setWallpaper();
			 				new addDownload().execute();
			 			}
					    //Wait for the Uri, then run the action
					    else {
					    	// The dialog was built non-cancelable in `onPreExecute`, so it blocks
					    	// input until `SaveTempForUri` dismisses it or makes it cancelable
					    	// after a failed write.
					    	pDialog.show();
					    	postaction = 1;
					    }
				  }
				});
 		view.findViewById(R.id.editbutton).setOnClickListener(
				new View.OnClickListener() {
				  public void onClick(View v) {
					    if (wallpaper!=null){
					    	edit();
					    	new addDownload().execute();
					    }
					    //Wait for the Uri, then run the action
					    else {
					    	pDialog.show();
					    	postaction = 2;
					    }
				  }
				});	
 		view.findViewById(R.id.savebutton).setOnClickListener(
				new View.OnClickListener() {
				  public void onClick(View v) {
					    if (wallpaper!=null){
					    	saveToSD();
					    	new addDownload().execute();
					    }
					    //Wait for the Uri, then run the action
					    else {
					    	pDialog.show();
					    	postaction = 3;
					    }
				  }
				});					
 		// Share never starts `addDownload`, here or in the deferred path, where only codes below 4
 		// count.
 		view.findViewById(R.id.sharebutton).setOnClickListener(
				new View.OnClickListener() {
				  public void onClick(View v) {
					    if (wallpaper!=null){
					    	share();
					    }
					    //Wait for the Uri, then run the action
					    else {
					    	pDialog.show();
					    	postaction = 4;
					    }
				  }
				});			
	    // An ad request is built and loaded only when the string resource `ad_visibility` equals
	    // "0".
	    if (getResources().getString(R.string.ad_visibility).equals("0")){
	         //Adview
	         AdView adView = (AdView) getActivity().findViewById(R.id.adView2);
	         AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
	    }
 	}
    
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{ 
		inflater.inflate(R.menu.detail_fragment, menu); 
	} 
	 
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) 
	{ 
	    switch (item.getItemId()) { 
	    case R.id.zoom_wallpaper: 
	    	// Zoom maps to `open()`, or to code 5 while the temp file is not yet written.
	    	if (wallpaper!=null) open();
			else {
				pDialog.show();
				postaction = 5;
			}
	        return true; 
	    default: 
	        return super.onOptionsItemSelected(item); 
	    } 
	} 
		
	
	/**
	 * Shows the clicked button's label as a toast; `v` must be a `Button`, or the cast throws
	 * `ClassCastException`.
	 */
	public void onClick(View v) {
	    String btntext = ((Button)v).getText().toString();
	    Toast.makeText(getActivity(), btntext, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Offers two paths. The positive button hands the bitmap currently in `imageView` straight to
	 * `WallpaperManager`. The negative button sends the file Uri to a chooser of apps handling
	 * `ACTION_ATTACH_DATA`, with request code 200.
	 */
	public void setWallpaper() {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.set_with))
               .setCancelable(true)
               .setPositiveButton(getResources().getString(R.string.set_with_positive), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
               		   WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getActivity().getApplicationContext());
           			try {
           				// By this point the drawable is the scaled bitmap from
           				// `onLoadingComplete`, not the one loaded. For example, a 1920x1080 image
           				// in a 720-pixel-wide layout is set as 720x405.
           				Bitmap bitmap=((BitmapDrawable)imageView.getDrawable()).getBitmap();
           				myWallpaperManager.setBitmap(bitmap);
           				Toast.makeText(getActivity(), getResources().getString(R.string.set_success), Toast.LENGTH_SHORT).show();
           				} catch (IOException e) {
           				e.printStackTrace();
           				Log.v("ERROR","Wallpaper not set");
           				}
                   }
               })
               .setNegativeButton(getResources().getString(R.string.set_with_negative), new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   try {
                		   if (wallpaper!=null) {
                			   Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                			   intent.setDataAndType(wallpaper, "image/jpg");
                			   intent.putExtra("mimeType", "image/jpg");
                			   startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.set_as)),
                			                                           200);                		   		}
                	   } catch (Exception e) {
                      
                   		}
                   }
               });
        final AlertDialog alert = builder.create();
        alert.show();
	}
    
	
	public void saveToSD() {
		 // Copies the temp file's bytes unchanged to `FileDirectory/<pid>_original.jpg`; pid 42
		 // gives "42_original.jpg". Saving the same pid again overwrites that file.
		 String destinationFilename = AppConstant.FileDirectory+File.separator+pid+"_original.jpg";
        int bufferSize = 1024;
        byte[] bufferData = new byte[bufferSize] ;
		try {
            File f = new File(AppConstant.FileDirectory);
            // `mkdirs` also creates missing parent folders. Its result is not checked; a failure
            // surfaces as an exception from `FileOutputStream` and produces the error toast.
            if (!f.exists()) {
                  f.mkdirs();
            }
	    	// Try-with-resources closes both streams even when the copy throws.
	    	try (InputStream is = getActivity().getContentResolver().openInputStream(wallpaper);
	    	OutputStream bos = new FileOutputStream(destinationFilename)) {
	    	// With a 1024-byte buffer, `read` returns -1 only at end of stream and never 0, so the
	    	// loop ends exactly at the end of the file.
	    	for(int readNum;(readNum=is.read(bufferData)) > 0;){
	    		bos.write(bufferData, 0, readNum);
	    	}
	    	}
			Toast.makeText(getActivity(), getResources().getString(R.string.download_success), Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
	    	Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
	}
	
	 /**
	  * Reads the stream to its end into memory in 1024-byte chunks. A 2500-byte stream is read as
	  * 1024, 1024 and 452 bytes before -1 ends the loop.
	  */
	 public byte[] readBytes(InputStream inputStream) throws IOException  {
		    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		        int bufferSize = 1024;
		        byte[] buffer = new byte[bufferSize];
		        int len = 0;
		        while ((len = inputStream.read(buffer)) != -1) {
		            byteBuffer.write(buffer, 0, len);
		        }
		        return byteBuffer.toByteArray();
	    }   		

	/**
	 * Passes the temp file Uri as a `Parcelable` extra under "BitmapImage" to `EditorActivity`;
	 * any exception from starting the activity is caught.
	 */
	public void edit() {
        Intent intent = new Intent(getActivity(), EditorActivity.class);
        try {
	    	intent.putExtra("BitmapImage", wallpaper);
	    	startActivity(intent);
			} catch (Exception e) {
			}
		}
	
	/**
	 * Sends the temp file Uri as `EXTRA_STREAM` through a chooser, so the user picks the receiving
	 * app each time.
	 */
	public void share() {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, wallpaper);
		shareIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
	}	
		
    /**
     * Asks the system to view the temp file Uri with any app that handles `ACTION_VIEW` for
     * images.
     */
    public void open() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(wallpaper, "image/png");
        startActivity(intent); 
         }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
		try {
		// Drops the bitmap cached under `url` from the image loader's memory cache; any exception,
		// for example from a load that never set `url`, is ignored.
		MemoryCacheUtil.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
		} catch (Exception e) {}
    }

	/**
	 * Background Async Task to Get complete product details
	 * */
	class GetProductDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Built non-cancelable so the user waits for the details; `onPostExecute` dismisses
			// it.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage(getResources().getString(R.string.wait));
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * Getting product details in background thread
		 * */
		protected String doInBackground(String... args) {
			// updating UI from Background Thread
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// `pid` is the only parameter, sent in a GET request.
				params.add(new BasicNameValuePair("pid", pid));

				// getting product details by making HTTP request
				// Note that product details url will use GET request
				JSONObject json = jsonParser.makeHttpRequest(
						url_product_details, "GET", params);

				// check your log for json response
				Log.d("Single Product Details", json.toString());

				// json success tag
				int success = json.getInt(TAG_SUCCESS);
				// Only `success == 1` fills the screen; any other value leaves the views
				// unchanged, and `onPostExecute` still dismisses the dialog.
				if (success == 1) {
					// successfully received product details
					JSONArray productObj = json
							.getJSONArray(TAG_PRODUCT); // JSON Array

					// get first product object from JSON Array
					final JSONObject product = productObj.getJSONObject(0);

					// View work must run on the UI thread. This Runnable is queued on the main
					// thread before `AsyncTask` queues `onPostExecute`, so `tagGridView` and
					// `tagArray` are normally set by the time `onPostExecute` checks them.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {
							// display product data
		                    url = product.getString(TAG_URL);
		                    String description = product.getString(TAG_DESCRIPTION);
		                    String name = product.getString(TAG_NAME);
		                    String tags = product.getString(TAG_TAGS);
		                    String downloads = product.getString(TAG_DOWNLOADS);
		                    String created = product.getString(TAG_CREATED);

		                    // Splits on commas and trims each piece: "sky, sea ,night" becomes
		                    // ["sky","sea","night"], and an empty string yields one empty tag.
		                    tagArray = tags.split(",");  

		                    //Trim Strings
		            		for ( int i = 0; i < tagArray.length; i++)
		            		{
		            			tagArray[i] = tagArray[i].trim();
		            		}
		        			   	
		           			// The grid and the text views below are looked up in the activity's
		           			// hierarchy, not in this fragment's `view`.
		           			tagGridView = (ExpandableHeightGridView) getActivity().findViewById(R.id.listViewTags);    			  			    				    			    
		    				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(getActivity(), R.layout.tag_gridview_item, R.id.tagbutton, tagArray);
		    				tagGridView.setAdapter(listAdapter);                
		    				
		       	            SimpleImageLoadingListener imageListener = new SimpleImageLoadingListener() {  
		    		            // The image loader holds the view that it loads into only weakly: keep it until the image is loaded
		    		            View target;

		    		            @Override
		    		            public void onLoadingStarted(String imageUri, View view) {
		    		                target = view;
		    		            }

		    		            @Override  
		    		            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
		    		            {
                                    // The temp file is written in the background from the unscaled
                                    // bitmap, so saved, shared and edited files keep the loaded
                                    // resolution.
                                    new SaveTempForUri().execute(loadedImage);

		    		                imageView.setImageBitmap(loadedImage);
		    		                int imageWidth = loadedImage.getWidth();
		    		                int imageHeight = loadedImage.getHeight();

		    		                TextView txtResolution = (TextView) getActivity().findViewById(R.id.wallpaper_resolution);
		    		                // Resolution text comes from the loaded bitmap, before
		    		                // scaling.
		    		                txtResolution.setText(Integer.toString(imageWidth) + " x " + Integer.toString(imageHeight));
		    		                	    				
		    	    				LinearLayout f = (LinearLayout) getActivity().findViewById(R.id.detailFragment); 
		    	    				
		    	    		        Log.d("INFO", "width " + f.getMeasuredWidth());
		    	    		        Log.d("INFO", "height " + f.getMeasuredHeight());  		    				
		
		    	    		        // Fits the image to the measured width of `detailFragment` and
		    	    		        // keeps the aspect ratio. For example, a 1920x1080 image at
		    	    		        // width 720 gives a factor of 0.375 and a height of 405.
		    	    		        int newWidth = f.getMeasuredWidth();
		
		    	    		        float scaleFactor = (float)newWidth/(float)imageWidth;
		    	    		        int newHeight = (int)(imageHeight * scaleFactor);
		    	    		        
		    	    		        Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, newWidth, newHeight, true);
		
		    	    		        imageView.setImageBitmap(bitmap);

		    		                }  
		    		        };
		    	    		
		    		        // Loads without a target view; the listener receives the bitmap and
		    		        // does all the display work.
		    		        ImageLoader.getInstance().loadImage(url, imageListener);
		                    TextView txtDescription = (TextView) getActivity().findViewById(R.id.wallpaper_description);
		                    txtDescription.setText(description);
		                    TextView txtName = (TextView) getActivity().findViewById(R.id.wallpaper_name);
		                    txtName.setText(name);
		                    TextView txtDownloads = (TextView) getActivity().findViewById(R.id.wallpaper_downloads);
		                    txtDownloads.setText(downloads);
		                    TextView txtCreated = (TextView) getActivity().findViewById(R.id.wallpaper_added);
		                    txtCreated.setText(created);

		                    // The action bar title becomes the wallpaper name, with a fixed
		                    // subtitle from resources.
		                    ActionBar ab = getActivity().getActionBar();
		                    ab.setDisplayShowTitleEnabled(true);
		    				ab.setTitle(name);
		    	            ab.setSubtitle(getResources().getString(R.string.actionbar_subtitle));
	                } catch (JSONException e) {
	                        e.printStackTrace();
	                }
												
							}
						});

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			pDialog.dismiss();
			// Both stay null if the Runnable hit a `JSONException` or `success` was not 1; in that
			// case no click listener is attached.
			if (tagGridView!=null && tagArray!=null) {
			tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
				    	String s= tagArray[position];
			               // Opens `MainActivity` with the tapped tag under the extra "TAG". If it
			               // fails, the toast appends the tag to the failure message.
			               Intent intent = new Intent(getActivity(), MainActivity.class);
			               try {
						    	intent.putExtra("TAG", s);
						    	startActivity(intent);
							} catch (Exception e) {
								Toast.makeText(getActivity(), getResources().getString(R.string.tag_open_failed)+s, Toast.LENGTH_SHORT).show();	
							}
				}
			});
			tagGridView.setExpanded(true);
		}
	}	

}
	/**
	 * Writes the loaded bitmap as a PNG into `FileDirectory/tmp`, overwriting the previous one on
	 * each load, and publishes its file Uri in `wallpaper`. On the UI thread it then runs
	 * whichever action was waiting.
	 */
	private class SaveTempForUri extends AsyncTask<Bitmap, Boolean, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            try {
                //Save image to temp
                File f = new File(AppConstant.FileDirectory);
                if (!f.exists()) {
                    f.mkdirs();
                }
                File f2 = new File(f, "tmp");
                // `createNewFile` returns false if `tmp` already exists; `FileOutputStream` then
                // truncates it, so old content never remains.
                f2.createNewFile();
                FileOutputStream fOut = new FileOutputStream(f2);
                params[0].compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.close();
                // Assigned on the worker thread, so a click arriving after this line but before
                // `onPostExecute` already finds the Uri and acts directly.
                wallpaper= Uri.fromFile(f2);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {
                // The dialog may not be showing if no action was pressed during the load, or if it
                // was dismissed after the details loaded.
                if (pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                // With no file no action can run: say so, and let a later wait be cancelled
                if (!result) {
                    // A cancelable dialog lets the user back out of any later wait, since no Uri
                    // will arrive to dismiss it.
                    pDialog.setCancelable(true);
                    Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                } else if (postaction !=null) {

                    // Share and open count no download, as when the file was ready
                    if (postaction < 4)
                        new addDownload().execute();
                    //1, Set
                    if (postaction == 1) {
                        setWallpaper();
                        //2, Edit
                    } else if (postaction == 2) {
                        edit();
                        //3, Download
                    } else if (postaction == 3) {
                        saveToSD();
                        //4, Share
                    } else if (postaction == 4) {
                        share();
                        //5, Open
                    } else if (postaction == 5) {
                        open();
                    }
                }
            } catch (Exception e) {
                //ignore
            }

        }
    }

	/**
	 * Background Async Task to register a download of the product
	 * */
	class addDownload extends AsyncTask<String, String, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Registering the download in background thread
		 * */
		protected String doInBackground(String... args) {

			// Reports one download for `pid` to the counting endpoint. The response is only logged
			// and its success field read; the result is not used.
			try {
				// Building Parameters
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Sends the same pid as the details request, so updating `pid` first in
				// `updateDetail` also redirects later counts.
				params.add(new BasicNameValuePair("pid", pid));

				// registering the download by making HTTP GET request
				JSONObject json = jsonParser.makeHttpRequest(
						url_download_product, "GET", params);

				// check your log for json response
				Log.d("Downloaded Product", json.toString());

				// json success tag
				json.getInt(TAG_SUCCESS);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Nothing is shown on completion, so counting stays invisible to the user whether or not
		 * it succeeds.
		 */
		protected void onPostExecute(String file_url) {
		}
	}

}
