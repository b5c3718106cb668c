/*
 * Supplies the look of cluster markers by passing each marker list to the library's
 * DefaultClusterOptionsProvider, which is created once from the given resources.
 */
package com.sellato.directcpc;

import android.content.Context;
import android.content.res.Resources;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.DefaultClusterOptionsProvider;
import com.androidmapsextensions.Marker;

import java.util.List;

// 叢聚圖示：顯示該叢聚內的站數
public class MyClusterOptionsProvider implements ClusterOptionsProvider {
	private final DefaultClusterOptionsProvider provider;

	public MyClusterOptionsProvider(Resources resources, Context context) {
		provider = new DefaultClusterOptionsProvider(resources);
	}

	@Override
	public ClusterOptions getClusterOptions(List<Marker> markers) {
		// The list holds the markers gathered into one cluster.
		return provider.getClusterOptions(markers);
	}
}
