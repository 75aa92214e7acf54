// Small replacement for the Connect SDK library (com.connectsdk), written for this project from the
// app's own calls; not the real library.
package com.connectsdk.device;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * A list of the devices discovery has found, sorted by name; its adapter holds ConnectableDevice
 * items and follows the DiscoveryManager as devices come, change and go.
 */
public class DevicePickerListView extends ListView implements DiscoveryManagerListener {
    private final ArrayAdapter<ConnectableDevice> adapter;

    public DevicePickerListView(Context context) {
        super(context);
        // The rows are drawn in the dark theme, so their text reads on the dark list the app lays it over.
        adapter = new ArrayAdapter<ConnectableDevice>(new ContextThemeWrapper(context, android.R.style.Theme_Material),
                android.R.layout.simple_list_item_2, android.R.id.text1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ConnectableDevice device = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1))
                        .setText(device.getFriendlyName() != null ? device.getFriendlyName() : device.getIpAddress());
                ((TextView) view.findViewById(android.R.id.text2)).setText(device.getConnectedServiceNames());
                return view;
            }
        };
        setAdapter(adapter);
        DiscoveryManager manager = DiscoveryManager.getInstance();
        if (manager != null) {
            adapter.addAll(manager.getCompatibleDevices().values());
            sort();
            manager.addListener(this);
        }
    }

    private void sort() {
        adapter.sort((a, b) -> String.valueOf(a.getFriendlyName()).compareToIgnoreCase(String.valueOf(b.getFriendlyName())));
    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
        adapter.add(device);
        sort();
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        sort();
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
        adapter.remove(device);
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
    }
}
