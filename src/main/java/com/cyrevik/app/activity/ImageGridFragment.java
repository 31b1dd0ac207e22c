package com.cyrevik.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cyrevik.app.R;
import com.cyrevik.app.adapter.ImageGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The grid of ImageGridActivity: every image in the device's media store, newest first. A tap
 * hands the image's file URI back to the activity's caller as the result data.
 */
public class ImageGridFragment extends Fragment {

	private List<String> imageUris = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_image_grid, container, false);
		GridView gridView = (GridView) view.findViewById(R.id.gridview);
		loadImages();
		gridView.setAdapter(new ImageGridAdapter(getActivity(), imageUris));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				getActivity().setResult(Activity.RESULT_OK, new Intent().setData(Uri.parse(imageUris.get(position))));
				getActivity().finish();
			}
		});
		return view;
	}

	private void loadImages() {
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (path != null) {
				imageUris.add(Uri.fromFile(new File(path)).toString());
			}
		}
		cursor.close();
	}
}
