/*
 * Static helpers shared by the app's screens: scaling a bitmap, preparing an app folder on
 * external storage, choosing an image URL from a post, building display names for authors and
 * comments, filling the navigation menu with categories, wrapping a value as a JSON object and
 * opening the about page. CreatePrivatePath sets the static CachePath and CreateFolderCach, so
 * those fields only hold meaningful values after it has run. The three thumbnail pickers walk the
 * post's own thumbnail, its thumbnail_images sizes and each attachment's image sizes, each in its
 * own order. They treat any URL of six or fewer characters as absent and return an empty string
 * for a null post or when nothing qualifies.
 */
package ir.telnono.tourismagency;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;

import bejo.jsonapi.Attachment;
import bejo.jsonapi.Author;
import bejo.jsonapi.Category;
import bejo.jsonapi.Comment;
import bejo.jsonapi.Post;
import bejo.jsonapi.ThumbnailNode;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JA_Config 
{

	
	
	/**
	 * True once CreatePrivatePath has found or created the folder; false before the first call,
	 * when mkdirs fails or when an exception is thrown.
	 */
	public static boolean CreateFolderCach = false;	
	/**
	 * Null until CreatePrivatePath builds it; it is set before the folder check, so it holds the
	 * path even when creation fails.
	 */
	public static String CachePath;
	
	
	

	/**
	 * Scales each axis on its own, so the aspect ratio is not kept: a 200x100 bitmap asked for
	 * 100x100 gets scales 0.5 and 1.0. Whenever a new bitmap is produced the input is recycled, so
	 * callers must not touch bm after this call.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) 
	{
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / (float) width;
		float scaleHeight = ((float) newHeight) / (float) height;
		
		
		Matrix matrix = new Matrix();
		
		matrix.postScale(scaleWidth, scaleHeight);
		
		
		// The last argument turns bilinear filtering off, trading smoothness for speed.
		Bitmap resizedBitmap = Bitmap.createBitmap(
				bm, 0, 0, width, height, matrix, false);
		// createBitmap hands back bm itself when nothing changes
		if (resizedBitmap != bm)
			bm.recycle();
		
		return resizedBitmap;
	}
	
	// ایجاد فولتدر مخصوص برنامه در حافظه داخلی کاربر
	public static void CreatePrivatePath( Context context )
	{
		try
		{
			// Path is the external storage root followed by the package name as a folder name.
			CachePath = Environment.getExternalStorageDirectory() + File.separator + context.getPackageName();
			File child = new File(CachePath);
			
			// An existing path, folder or not, takes the else branch and counts as ready; only a
			// path that does not exist is created.
			if( child.exists() == false && !child.isDirectory() )
			{
				if ( child.mkdirs() )
				{
					CreateFolderCach = true;
				}else
				{
					CreateFolderCach = false;
				}
			}else
			{
				CreateFolderCach = true;
			}
		}catch ( Exception e ) 
	       {
	    	    // Any exception while reading storage or creating the folder leaves the flag false
	    	    // and only prints the trace.
	    	    CreateFolderCach = false;
	            e.printStackTrace();
	    	    
	       }
	}
	
	
	
	

	
	
	/**
	 * Prefers post.thumbnail, which must be non-null because it is trimmed without a check. Next
	 * come the thumbnail_images sizes from smallest up (thumbnail, medium, post_thumbnail, large,
	 * full), then each attachment in list order starting with post_thumbnail. The first URL longer
	 * than six characters wins.
	 */
	public static String getThumbSmall( Post post )
	{
		if( post == null ) return "";
		if( post.thumbnail.trim().length()  > 6 ) return post.thumbnail;	
		
		if( post.thumbnail_images != null )
		{
			if( post.thumbnail_images.thumbnail != null && post.thumbnail_images.thumbnail.url.length() > 6 ) return post.thumbnail_images.thumbnail.url;
	    	if( post.thumbnail_images.medium != null && post.thumbnail_images.medium.url.length() > 6 ) return post.thumbnail_images.medium.url;
	    	if( post.thumbnail_images.post_thumbnail != null && post.thumbnail_images.post_thumbnail.url.length() > 6 ) return post.thumbnail_images.post_thumbnail.url;
	    	if( post.thumbnail_images.large != null && post.thumbnail_images.large.url.length() > 6 ) return post.thumbnail_images.large.url;
	    	if( post.thumbnail_images.full != null && post.thumbnail_images.full.url.length() > 6 ) return post.thumbnail_images.full.url;
		}
		
		
		
		// The first attachment that has any usable size ends the search; later attachments are
		// never looked at.
		if( post.attachments != null && post.attachments.size() > 0 )
    	{
    		for( Attachment att : post.attachments)
    		{
    			if( att.images != null )
    			{
    				if( att.images.post_thumbnail != null && att.images.post_thumbnail.url.length() > 6 ) return att.images.post_thumbnail.url;
    				if( att.images.thumbnail != null && att.images.thumbnail.url.length() > 6 ) return att.images.thumbnail.url;
    				if( att.images.medium != null && att.images.medium.url.length() > 6 ) return att.images.medium.url;
    				if( att.images.large != null && att.images.large.url.length() > 6 ) return att.images.large.url;
    				if( att.images.full != null && att.images.full.url.length() > 6 ) return att.images.full.url;
    			}
    		}
    	}
		
		
		
		return "";
	}
	
	
	
	
	/**
	 * first_orginall is honoured only when thumbnail_images is non-null, and that check uses the
	 * untrimmed length. The returned URL comes from the attachment scan, largest size first, or
	 * else from the trimmed post.thumbnail.
	 */
	public static String getThumbSize( Post post , int BestSize , boolean first_orginall , boolean SmallPriority )
	{
		if( post == null ) return "";
		
		if( post.thumbnail_images != null )
		{
			if( first_orginall == true && post.thumbnail.length() > 6  ) return post.thumbnail;	
			
			if( SmallPriority == true )
			{
				// Each usable size is paired with BestSize minus its width: with BestSize 300, a
				// medium width of 250 gives 50 and a large width of 1024 gives -724.
				List<Pair<ThumbnailNode, Integer>> pairs = new ArrayList<Pair<ThumbnailNode,Integer>>();
				ThumbnailNode result=null;
				ThumbnailNode shd=null;			
				
				if( post.thumbnail_images.full != null && post.thumbnail_images.full.url.length() > 6 ) 
				{
					pairs.add( new Pair<ThumbnailNode, Integer>(post.thumbnail_images.full, BestSize - post.thumbnail_images.full.width) );
				}
				
				if( post.thumbnail_images.large != null && post.thumbnail_images.large.url.length() > 6 )
				{
					pairs.add( new Pair<ThumbnailNode, Integer>(post.thumbnail_images.large, BestSize - post.thumbnail_images.large.width) );
				}
				
				if( post.thumbnail_images.medium != null && post.thumbnail_images.medium.url.length() > 6 ) 
				{
					pairs.add( new Pair<ThumbnailNode, Integer>(post.thumbnail_images.medium, BestSize - post.thumbnail_images.medium.width) );
				}
				
				if( post.thumbnail_images.post_thumbnail != null && post.thumbnail_images.post_thumbnail.url.length() > 6 ) 
				{
					pairs.add( new Pair<ThumbnailNode, Integer>(post.thumbnail_images.post_thumbnail, BestSize - post.thumbnail_images.post_thumbnail.width) );
				}
				
				if( post.thumbnail_images.thumbnail != null && post.thumbnail_images.thumbnail.url.length() > 6 ) 
				{
					pairs.add( new Pair<ThumbnailNode, Integer>(post.thumbnail_images.thumbnail, BestSize - post.thumbnail_images.thumbnail.width) );
				}
					
				for( Pair<ThumbnailNode, Integer> pair : pairs )
				{
					boolean empty = result == null && shd == null;	
					
					if( result == null )
					{
						result = pair.first;
					}							
					if( shd == null )
					{
						shd = pair.first;
					}						
				}				
	
			}			
		}
	
	// Attachments are scanned largest first (full, large, medium, post_thumbnail, thumbnail), in
	// list order.
	if( post.attachments != null && post.attachments.size() > 0 )
	{
		for( Attachment att : post.attachments)
		{
			if( att.images != null )
			{
				if( att.images.full != null && att.images.full.url.length() > 6 ) return att.images.full.url;
				if( att.images.large != null && att.images.large.url.length() > 6 ) return att.images.large.url;
				if( att.images.medium != null && att.images.medium.url.length() > 6 ) return att.images.medium.url;
				if( att.images.post_thumbnail != null && att.images.post_thumbnail.url.length() > 6 ) return att.images.post_thumbnail.url;
				if( att.images.thumbnail != null && att.images.thumbnail.url.length() > 6 ) return att.images.thumbnail.url;
			}
		}
	}
	
	
	if( post.thumbnail.trim().length()  > 6 ) return post.thumbnail;	
	
	
	return "";
	}
	
	/**
	 * Prefers large, then full, medium, post_thumbnail and thumbnail from thumbnail_images. It
	 * then tries each attachment in the same order and only then post.thumbnail, the reverse of
	 * getThumbSmall's priority.
	 */
	public static String getThumbLarg( Post post )
	{
		if( post == null ) return "";
		if(  post.thumbnail_images != null )
		{
			if( post.thumbnail_images.large != null && post.thumbnail_images.large.url.length() > 6 ) return post.thumbnail_images.large.url;
	    	if( post.thumbnail_images.full != null && post.thumbnail_images.full.url.length() > 6 ) return post.thumbnail_images.full.url;
	    	if( post.thumbnail_images.medium != null && post.thumbnail_images.medium.url.length() > 6 ) return post.thumbnail_images.medium.url;
	    	if( post.thumbnail_images.post_thumbnail != null && post.thumbnail_images.post_thumbnail.url.length() > 6 ) return post.thumbnail_images.post_thumbnail.url;
	    	if( post.thumbnail_images.thumbnail != null && post.thumbnail_images.thumbnail.url.length() > 6 ) return post.thumbnail_images.thumbnail.url;
		}
		
		if( post.attachments != null && post.attachments.size() > 0 )
    	{
    		for( Attachment att : post.attachments)
    		{
    			if( att.images != null )
    			{
    				if( att.images.large != null && att.images.large.url.length() > 6 ) return att.images.large.url;
    				if( att.images.full != null && att.images.full.url.length() > 6 ) return att.images.full.url;
    				if( att.images.medium != null && att.images.medium.url.length() > 6 ) return att.images.medium.url;
    				if( att.images.post_thumbnail != null && att.images.post_thumbnail.url.length() > 6 ) return att.images.post_thumbnail.url;
    				if( att.images.thumbnail != null && att.images.thumbnail.url.length() > 6 ) return att.images.thumbnail.url;
    			}
    		}
    	}
		if( post.thumbnail.trim().length()  > 6 ) return post.thumbnail;	
		
		return "";
	}
	
	/**
	 * A combined first and last name of at least four characters wins: "Al" and "Bo" give "Al Bo".
	 * Otherwise the longer of nickname and name is used, with name chosen on a tie. All four
	 * fields are read without null checks.
	 */
	public static String getAuthorName( Author author )
	{
		if( author == null ) return "";
		if( ( author.first_name + author.last_name).length() >= 4 ) return author.first_name + " " + author.last_name;
		if( author.nickname.length() > author.name.length() ) return author.nickname;
		return author.name;
	}
	
	public static String getCommentName( Comment comment )
	{
		if( comment == null ) return "";
		// getAuthorName returns "" for a null author, and also when name is empty and nickname is
		// not longer. In both cases the comment's own name is used.
		String result = JA_Config.getAuthorName( comment.author  );
		if( "".equals( result ) ) result = comment.name;
		return result;
	}	
	

	
	/**
	 * Rebuilds group 100 on every call: a disabled header, an optional all-posts item for
	 * MainActivity, then one item per top-level category. Each category item's id is 1000 plus its
	 * 1-based position in allCategories, so the third category gets 1003 even when earlier entries
	 * were skipped. The header and the all-posts item both use id 1000. The about item sits in
	 * group 99, which is not removed, so repeated calls add another about item each time.
	 */
	public static void setMenus( Context context, List<Category>  allCategories,Menu menu ,  int icon   )
	{
		// حذف کردن منو ها قبلی
		menu.removeGroup( 100 );
		
		// نمایش نوشته دسته بندی
		menu.add ( 100 , 1000 , 0 , context.getString( R.string.category ) ).setEnabled( false );
		
		// Counts every category, including skipped children, so ids and order follow the list
		// position.
		int index = 0;
		
		//  نمایش منوی همه برنامه 
		if(  context instanceof MainActivity && Extensions.ShowAllPosts() )
		{
			 MenuItem  allItem = menu.add( 100 , 1000 , index , context.getString( R.string.all_apps ) );
		     allItem.setIcon( icon );
		     allItem.setCheckable( false );
		}
		
		//  ساخت منوی جدیدی برای دسته بندی ها
		for( Category cat : allCategories )
		 {
			index++;
			
			// Child categories are left out of the menu but have already used up an index.
			if( cat.parent > 0 ) continue;

		     MenuItem  item  =  menu.add( 100 , index + 1000 , index , cat.title );
		     item.setCheckable( false );
		     item.setIcon( icon );
		 }
		
		//  نمایش منوی اطلاعات بیشتر از برنامه 
	    MenuItem  aboutItem = menu.add(99 , 99 , index , R.string.about );
	    aboutItem.setIcon( R.drawable.ic_info );		
		
	}
	
	
	
	/**
	 * Serializes value with Gson and wraps it as {"posts_name": value}. posts_name is spliced in
	 * without escaping, so it must not contain characters that JSON needs escaped. On a parse
	 * failure the empty JSONObject created before the try is returned.
	 */
	public static JSONObject createPosts( String posts_name,  Object value  )
	{
		final String jsonInString = new Gson().toJson( value );
		
		String json="{\""+ posts_name +"\":" + jsonInString +"}";
		
        JSONObject jo = new JSONObject();

        try 
        {
            jo = new JSONObject(json);
        } catch (JSONException e) 
        {
            e.printStackTrace();
        }
		
		return jo;
	}
	
	
	public static void openAbout( Context context )
	{
		Intent intent = new Intent( context , OnePageActivity.class );
		// An id of -1 is the value passed to OnePageActivity when opening the about page.
		intent.putExtra("id",  -1   );
		context.startActivity( intent );
	}
	
}
