/*
 * Shows a Baidu map with one marker for each entry of the JSON array passed in the launching
 * intent's "data" extra, and returns the tapped marker's identifiers to the caller. Each entry's
 * GPS_X and GPS_Y are converted from common coordinates to Baidu coordinates before plotting.
 * Marker icons are built by laying out a text view and rendering it to a bitmap. The activity
 * forwards its resume, pause and destroy events to the map view.
 */
package com.zaltefen.ydzf.henan.jysb.function;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltefen.ydzf.henan.jysb.BaseActivity;
import com.zaltefen.ydzf.henan.jysb.R;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * 百度地图的简单显示
 *
 */
public class Activity_Map extends BaseActivity {
    /**
     * Assigned in initMap, so the lifecycle callbacks below rely on onCreate having run it first.
     */
    MapView mMapView;
    BaiduMap mBaiduMap;

    double GPS_X = 0.0, GPS_Y = 0.0;
    String desc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        TextView title = (TextView) findViewById(R.id.def_head_tv);
        title.setText("地图定位");
        initMap();
    }

    /**
     * 百度地图显示打点 利用本地图片作为图标
     *
     */
    public void initMap() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置为普通地图
        // The activity must be started with extras, because getExtras() is dereferenced directly;
        // the null check only covers a missing parsed array.
        JSONArray jsonArray = JSONArray.parseArray(getIntent().getExtras()
                .getString("data"));
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Both coordinates must be numeric strings, or parseDouble throws and no later
                // markers are added.
                GPS_X = Double.parseDouble(jsonObject.getString("GPS_X"));
                GPS_Y = Double.parseDouble(jsonObject.getString("GPS_Y"));
                desc = jsonObject.getString("DESCRIPTION");
                // LatLng takes latitude first, so GPS_Y is used as latitude and GPS_X as
                // longitude.
                com.baidu.mapapi.model.LatLng point_GPS = new com.baidu.mapapi.model.LatLng(
                        GPS_Y, GPS_X);
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.COMMON);
                com.baidu.mapapi.model.LatLng point_BD = converter.coord(
                        point_GPS).convert();
                /**
                 * 设置地图缩放比例的方法
                 */
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
                        .zoomTo(14);
                // 使用动画的更新地图状态
                mBaiduMap.animateMapStatus(mapStatusUpdate);
                // Recentring happens on every pass, so the view ends up centred on the last entry
                // at zoom 14.
                mBaiduMap.setMapStatus(MapStatusUpdateFactory
                        .newLatLng(point_BD));
                BitmapDescriptor bmp = createMarker(desc,
                        R.drawable.icon_gcoding);
                OverlayOptions option = new MarkerOptions().position(point_BD)
                        .icon(bmp);
                // The field is overwritten on each pass and ends up holding only the last marker.
                marker = (Marker) mBaiduMap.addOverlay(option);
                Bundle bundle = new Bundle();
                // The identifiers are stored on the marker itself, so the click listener can
                // recover them without indexing back into the array.
                bundle.putString("_NONCE_ID", jsonObject.getString("_NONCE_ID"));
                bundle.putString("ID", jsonObject.getString("ID"));
                marker.setExtraInfo(bundle);
            }
        }

        // Installed even when no markers were added.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();
                Toast.makeText(getApplication(), bundle.getString("ID"),
                        Toast.LENGTH_SHORT).show();
                // 点击marker后将点的信息返回
                Intent intent = new Intent();
                intent.putExtra("_NONCE_ID",
                        bundle.getString("_NONCE_ID"));
                intent.putExtra("ID", bundle.getString("ID"));
                // The first tap returns RESULT_OK with both identifiers and closes the map.
                setResult(RESULT_OK, intent);
                finish();
                return false;
            }
        });
    }

    Marker marker;

    /**
     * 根据textView和本地地图转换成BitmapDescriptor类型
     *
     */
    public BitmapDescriptor createMarker(String content, int drawable) {
        // 定义需要生成Marker的布局
        View view = getLayoutInflater().inflate(R.layout.view_marker, null);
        // Enables the cache that buildDrawingCache fills below.
        view.setDrawingCacheEnabled(true);// 让view可以生成图片
        TextView text = (TextView) view.findViewById(R.id.textView1);
        Drawable top = getResources().getDrawable(drawable);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first; the icon
        // goes in the bottom slot, below the text.
        top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
        text.setCompoundDrawables(null, null, null, top);
        text.setText(content);
        // 一定要调用measure方法设置尺寸，不然图片生成为空白
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // UNSPECIFIED specs let the view size itself to its text and icon, and that measured size
        // is then used for layout.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return BitmapDescriptorFactory.fromBitmap(view.getDrawingCache());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards the activity lifecycle to the map view, which the SDK expects.
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
}
