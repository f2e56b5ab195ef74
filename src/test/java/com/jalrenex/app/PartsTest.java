/*
 * Tests app parts outside a full screen flow: the fragment stack in a blank activity,
 * AsyncImageLoader with its memory and file caches, local and custom sources, and PageAdapter's
 * paging. The image tests each delete the cached file first so the first request downloads again.
 * The paging test counts the starts passed to nextPage to prove each page is asked for once.
 */
package com.jalrenex.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrenex.app.adapter.PageAdapter;
import com.jalrenex.app.fragment.BaseFragment;
import com.jalrenex.app.fragment.TabAboutFragement;
import com.jalrenex.app.fragment.TabSettingFragement;
import com.jalrenex.app.fragment.TabUserFragement;
import com.jalrenex.app.utils.AsyncImageLoader;
import com.jalrenex.app.utils.CommenHelper;
import com.jalrenex.app.utils.Communicator;
import com.jalrenex.app.utils.Constants;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PartsTest extends AppTest {

	private static String page(Activity activity) {
		// The current page is the first child of the container, and its text identifies which
		// fragment is showing.
		return text(((ViewGroup) activity.findViewById(R.id.view_container)).getChildAt(0));
	}

	@Test
	public void tabPagesShowInTheContainerAndBackReturns() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(R.layout.blankactivity);
		BaseFragment.NewFragment(activity, new TabUserFragement(), "user");
		waitFor(() -> page(activity).equals("用户名"));
		BaseFragment.NewFragment(activity, new TabSettingFragement(), "setting");
		waitFor(() -> page(activity).equals("设置"));
		BaseFragment.NewFragment(activity, new TabAboutFragement(), "about");
		waitFor(() -> page(activity).equals("关于"));
		// Going back pops the about page and shows the setting page again.
		BaseFragment.backToLastFragment(activity);
		waitFor(() -> page(activity).equals("设置"));
	}

	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * The loader takes the address to load from the view's tag.
	 */
	private static ImageView imageOf(String url) {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		view.setTag(url);
		return view;
	}

	@Test
	public void fetchedImageReplacesTheDefaultAndIsCached() throws Exception {
		new File(Constants.CACHE).mkdirs();
		String url = Constants.HTTP.IMG + "INV0001_1.png";
		// Deleting the cached file makes the first request download from the server.
		Files.deleteIfExists(new File(CommenHelper.getLocalPath(url)).toPath());
		AsyncImageLoader loader = new AsyncImageLoader(RuntimeEnvironment.getApplication(), R.drawable.icon_1);
		ImageView view = imageOf(url);
		loader.postPhotoRequest(view);
		// Right after the request the view holds the default drawable's bitmap, which is kept to
		// tell when the download replaces it.
		Bitmap defaultImage = shown(view);
		waitFor(() -> shown(view) != defaultImage && view.getVisibility() == View.VISIBLE);
		assertEquals(16, shown(view).getWidth());
		assertEquals(0xFFD32F2F, shown(view).getPixel(8, 8));
		// The download is also written to the file cache.
		assertTrue(CommenHelper.isBtmExists(url));

		ImageView again = imageOf(url);
		loader.postPhotoRequest(again);
		// A second view is served at once with the very same Bitmap object, with no wait, from the
		// loader's memory.
		assertSame(shown(view), shown(again));

		// a new loader finds the picture in the file cache
		ImageView fromDisk = imageOf(url);
		// A new loader has an empty memory, so the picture it shows at once must come from the
		// cached file.
		new AsyncImageLoader(RuntimeEnvironment.getApplication(), R.drawable.icon_1).postPhotoRequest(fromDisk);
		assertEquals(0xFFD32F2F, shown(fromDisk).getPixel(8, 8));

		// a download over a longer stale cache file leaves just the picture
		Path cached = new File(CommenHelper.getLocalPath(url)).toPath();
		// A 100000-byte file is far longer than the picture. After downloading, the file must
		// equal the served bytes exactly, with no stale tail left over.
		Files.write(cached, new byte[100000]);
		assertNotNull(Communicator.downloadBitmap(url));
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(in.readAllBytes(), Files.readAllBytes(cached));
		}
	}

	@Test
	public void localAndCustomLoadersAndALoaderAfterDestroy() throws Exception {
		File dir = Files.createTempDirectory("photos").toFile();
		Bitmap blue = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		String path = new File(dir, "blue.png").getPath();
		// Saving and then reading the path must round-trip the blue pixels.
		Communicator.saveMyBitmap(path, blue);
		assertEquals(Color.BLUE, CommenHelper.getLoacalBitmap(path).getPixel(1, 1));

		// The extra true argument makes this loader read the tag as a local file path.
		AsyncImageLoader local = new AsyncImageLoader(RuntimeEnvironment.getApplication(), R.drawable.icon_1, true);
		ImageView view = imageOf(path);
		local.postPhotoRequest(view);
		waitFor(() -> shown(view).getWidth() == 4 && view.getVisibility() == View.VISIBLE);
		local.onDestroy();

		Bitmap green = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.GREEN);
		// The loader's source can be a function from address to bitmap; here it knows one address.
		AsyncImageLoader custom = new AsyncImageLoader(RuntimeEnvironment.getApplication(),
				url -> url.equals("custom://green") ? green : null);
		ImageView other = imageOf("custom://green");
		custom.postPhotoRequest(other);
		waitFor(() -> shown(other) != null && shown(other).getWidth() == 3 && other.getVisibility() == View.VISIBLE);

		// a loader built without a context has no default image and still fetches
		String url = Constants.HTTP.IMG + "INV0002_1.png";
		new File(Constants.CACHE).mkdirs();
		Files.deleteIfExists(new File(CommenHelper.getLocalPath(url)).toPath());
		ImageView fetched = imageOf(url);
		new AsyncImageLoader(null, R.drawable.icon_1, true).postPhotoRequest(fetched);
		// Without a context there is no default image, so nothing is shown until the fetch lands.
		assertNull(shown(fetched));
		waitFor(() -> shown(fetched) != null && fetched.getVisibility() == View.VISIBLE);
		assertEquals(0xFF1E63C8, shown(fetched).getPixel(8, 8));
	}

	/**
	 * An item past the loaded data either throws or is null, and both count as not loaded.
	 */
	private static boolean loaded(PageAdapter<String> adapter, int position) {
		try {
			return adapter.getItem(position) != null;
		} catch (IndexOutOfBoundsException e) {
			return false;
		}
	}

	@Test
	public void pagedListFetchesPagesUntilAShortOne() {
		List<String> all = List.of("a", "b", "c", "d", "e");
		List<Integer> asked = new ArrayList<>();
		PageAdapter<String> adapter = new PageAdapter<>(RuntimeEnvironment.getApplication(),
				new PageAdapter.IPageAdapter<String>() {
					@Override
					public List<String> nextPage(int start, int pageSize) {
						asked.add(start);
						// Math.min trims the last page. Start 4 with page size 2 returns
						// subList(4, 5), which is just "e", a short page.
						return new ArrayList<>(all.subList(start, Math.min(start + pageSize, all.size())));
					}

					@Override
					public View getView(int position, View view, ViewGroup parent, String item) {
						((TextView) view).setText(item);
						return view;
					}
				}, 2, R.layout.custom_spinner_item, R.layout.listview_footer);
		adapter.setInitData(all.subList(0, 2));
		// a refresh hands the first page in again
		adapter.setInitData(all.subList(0, 2));
		ListView list = new ListView(RuntimeEnvironment.getApplication());
		list.setAdapter(adapter);
		assertEquals(3, adapter.getCount());
		// binding the loading row fetches the next page once, however often it is bound meanwhile
		layout(list);
		// The loading row is bound several times before the fetch completes, yet the page must be
		// requested only once.
		adapter.notifyDataSetChanged();
		layout(list);
		// Count 5 means items a to d plus the loading row, since the page from start 2 was full.
		waitFor(() -> adapter.getCount() == 5);
		assertEquals("c", adapter.getItem(2));
		layout(list);
		waitFor(() -> loaded(adapter, 4));
		// Starts 2 and 4 each asked once. The page at 4 held fewer than 2 items, so paging stopped
		// and the loading row is gone: the count of 5 is now five items.
		assertEquals(List.of(2, 4), asked);
		assertEquals(5, adapter.getCount());
		layout(list);
		assertEquals("e", text(list.getChildAt(4)));
	}
}
