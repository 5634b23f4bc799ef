package pritavan.uz.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import java.io.File;

import pritavan.uz.AvtoApp;
import pritavan.uz.R;
import pritavan.uz.UIKt;
import pritavan.uz.common.MyResourceKt;

public class FileUtil {

	public static final String D_USER_FILE = "user_file";

	/**
	 * dirName is a directory under the app's files dir and is created if absent. The File is
	 * returned whether or not fileName exists.
	 */
	public static File getFile(String dirName, String fileName){
		File dir = new File(AvtoApp.Companion.getInstance().getFilesDir(), String.format("/%s", dirName));
		if(!dir.exists()){
			dir.mkdirs();
		}

		return new File(dir, fileName);
	}

	/**
	 * Returns false and opens nothing when the file is absent.
	 */
	public static boolean openFileIfExists(FragmentActivity activity, String dirName, String fileName, String mimeType){

		File file = getFile(dirName, fileName);

		boolean success = file.exists();

		if(success){
			openFile(activity, file, mimeType);
		}

		return success;
	}

	public static void openFile(Activity activity, File file, String mimeType){
		// The authority must match the declared FileProvider, and the file must lie in a path it
		// exposes, or getUriForFile throws.
		openFile(activity, FileProvider.getUriForFile(activity, "pritavan.uz.file_provider", file), mimeType);
	}

	public static void openFile(Activity activity, Uri uri, String mimeType){
		try{
			// setFlags replaces all flags with the read grant so the viewer can open the content
			// URI.
			activity.startActivity(new Intent(Intent.ACTION_VIEW)
					.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
					.setDataAndType(uri, mimeType));

		}catch (ActivityNotFoundException e){
			// No app handles this URI and type, so an alert is shown instead of crashing.
			UIKt.alert(activity, MyResourceKt.getString(R.string.warning), "Activity Not found for file "+uri.getPath());
		}
	}
}
