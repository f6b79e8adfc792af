/*
 * Builds the pages of an emoji pager from app assets. The constructor lists the folders under
 * assets/emoji and, for each one, parses its emoji.xml through EmojiXmlParser and loads its icon.
 * Each parsed list and its icon are stored in Group, which keeps them at the same index. getCount
 * and getItem read Group to create one EmojiPageFragment per folder, and b returns the icon stored
 * for an index.
 */
package com.ag.emoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ag.server.kg.model.Emoji;
import com.tomatotown.app.teacher_phone.R;
import com.viewpagerindicator.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class EmojiGroupAdapter extends FragmentPagerAdapter implements a_2{

	private Context context;
	private AssetManager assets;
	private Group groups;


	public EmojiGroupAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
		this.assets = context.getResources().getAssets();
		this.groups = new Group();
		try {
			// If listing or parsing throws, the loop stops and the adapter shows only the groups
			// added before the failure.
			loadGroups();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Drawable loadIconDrawable(String path){
		Drawable drawable = null;
		try(InputStream in = assets.open(path)){
			drawable = Drawable.createFromStream(in, null);
		}catch(Exception e){
			e.printStackTrace();
			// If icon.png is missing or unreadable, the bundled default emoji icon is used, so one
			// bad file does not stop loading.
			drawable = context.getResources().getDrawable(R.drawable.ic_emoji_normal);
		}
		return drawable;
	}

	// Each folder under assets/emoji is one group with its emoji.xml and icon.png
	private void loadGroups() throws IOException{
		String[] items = assets.list("emoji");
		for(int i = 0; i < items.length; i++){
			String dir = "emoji/"+items[i]+"/";
			ArrayList<Emoji> data = EmojiXmlParser.parse(assets, dir, "emoji.xml");
			// Lists and icons are both inserted at index i in the same order, so they stay in
			// step.
			groups.add(i, data, loadIconDrawable(dir+"icon.png"));
		}
	}

	@Override
	public int a(int index) {
		return 0;
	}

	@Override
	public Drawable b(int index) {
		return groups.getIconDrawable(index);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Fragment getItem(int position) {
		return EmojiPageFragment.newInstance((ArrayList<Emoji>) groups.get(position));
	}

	public class Group extends ArrayList<ArrayList<Emoji>>{
		private static final long serialVersionUID = -6167758601985953790L;

		private List<Drawable> icons = new ArrayList<Drawable>();

		public void add(int location,ArrayList<Emoji> object,Drawable iconDrawable) {
			icons.add(location, iconDrawable);
			super.add(location, object);
		}

		public Drawable getIconDrawable(int position){
			// A position past the icon list returns null instead of throwing, but a negative
			// position still throws.
			return position < icons.size() ? icons.get(position) : null;
		}
	}
}
