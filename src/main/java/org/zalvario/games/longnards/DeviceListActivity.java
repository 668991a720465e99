package org.zalvario.games.longnards;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Set;

import org.zalvario.games.longnards.settings.AppSettings;

/**
 * Lists paired devices and devices detected by discovery. When a device is
 * chosen by the user, its address is sent back in the result Intent.
 */
public class DeviceListActivity extends Activity {
  /**
   * Tag for Log
   */
  private static final String TAG = "DeviceListActivity";

  public static final int NO_VALUE = 0;

  public static final String EXTRA_DEVICE_ADDRESS = "device_address";

  /**
   * Member fields
   */
  private BluetoothAdapter bluetoothAdapter;

  /**
   * Newly discovered devices
   */
  private ArrayAdapter<String> discoveredAdapter;
  /**
   * Array adapter for the paired devices
   */
  private ArrayAdapter<String> pairedDevicesAdapter;
  /**
   * The on-click listener for all devices in the ListViews
   */
  private AdapterView.OnItemClickListener deviceClickListener
      = new AdapterView.OnItemClickListener() {
    /**
     * Called when a device is selected from the paired or discovered devices
     * @param v is the clicked row; its text ends with the device address
     * @param position is the position of the device in the ListView
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
      // The "none found" and "none paired" rows hold no address and choose nothing.
      if (((TextView) v).getText().toString().indexOf('\n') < 0) {
        return;
      }
      // Discovery is cancelled before returning because it is costly and no longer needed once a
      // device is chosen.
      bluetoothAdapter.cancelDiscovery();
      String info = ((TextView) v).getText().toString();
        // Each row is "name\naddress", and a Bluetooth MAC address "XX:XX:XX:XX:XX:XX" is 17
        // characters, so the last 17 characters give the address. Text of 17 characters or fewer
        // is returned whole.
        if (info.length() > 17) {
          info = info.substring(info.length() - 17);
        }
      Intent intent = new Intent();
      int unusedValue = NO_VALUE;
      intent.putExtra("device_address", info);
      // Set result and finish this Activity
      setResult(Activity.RESULT_OK, intent);
      finish();
    }
  };
  private Button scanButton;
  private ProgressBar progressBar;
  private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
    // One receiver handles both device-found and discovery-finished broadcasts; it is registered
    // in onCreate and unregistered in onDestroy.
    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // When discovery finds a device
      Log.d(TAG, "onReceive:"+action);
      if (BluetoothDevice.ACTION_FOUND.equals(action)) {
        // Get the BluetoothDevice object from the Intent
        BluetoothDevice device1 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // If it's already paired, skip it, because it's been listed already
        if (device1.getBondState() != BluetoothDevice.BOND_BONDED) {
          discoveredAdapter.add(device1.getName() + '\n' + device1.getAddress());
        }
        // When discovery is finished, show the scan button again
      } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        // If nothing was found, a placeholder row is added; a tap on it chooses nothing.
        if (discoveredAdapter.getCount() == 0) {
          String noDevices = getResources().getText(R.string.none_found).toString();
          discoveredAdapter.add(noDevices);
        }
        scanButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
      }
    }
  };

  /**
   * Restarts discovery from a clean state if a scan is already running.
   */
  static void startScan(DeviceListActivity deviceListActivity) {
    // If we're already discovering, stop it
    if (deviceListActivity.bluetoothAdapter.isDiscovering()) {
      deviceListActivity.bluetoothAdapter.cancelDiscovery();
    }

    // Request discover from BluetoothAdapter
    deviceListActivity.bluetoothAdapter.startDiscovery();
    deviceListActivity.progressBar.setVisibility(View.VISIBLE);
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(AppSettings.wrapLocale(newBase));
  }

  @Override
  public void finish() {
    super.finish();
    // Called after super.finish so the slide-down exit animation replaces the default transition.
    overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Sets the result to CANCELED again after the default back handling.
    setResult(Activity.RESULT_CANCELED);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.slide_out_up, R.anim.slide_in_down);
    // Setup the window
    setContentView(R.layout.device_list);
    // Set result CANCELED incase the user backs out
    setResult(Activity.RESULT_CANCELED);
    // Initialize the button to perform device discovery
    scanButton = findViewById(R.id.button_scan);
    progressBar = findViewById(R.id.scan_progress);
    progressBar.setVisibility(View.GONE);
    scanButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startScan(DeviceListActivity.this);
        v.setVisibility(View.GONE);
      }
    });
    // Initialize array adapters. One for already paired devices and
    // one for newly discovered devices
    pairedDevicesAdapter = new ArrayAdapter<>(this, R.layout.device_name);
    discoveredAdapter = new ArrayAdapter<>(this, R.layout.device_name);

    // Find and set up the ListView for paired devices
    ListView pairedListView = findViewById(R.id.paired_devices);
    pairedListView.setAdapter(pairedDevicesAdapter);
    pairedListView.setOnItemClickListener(deviceClickListener);

    // Find and set up the ListView for newly discovered devices
    ListView newDevicesListView = findViewById(R.id.discovered_devices);
    newDevicesListView.setAdapter(discoveredAdapter);
    newDevicesListView.setOnItemClickListener(deviceClickListener);

    // Register for broadcasts when a device is discovered
    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    // Receivers are registered before the paired list is filled, so no broadcasts are missed.
    this.registerReceiver(discoveryReceiver, filter);

    // Register for broadcasts when discovery has finished
    filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    this.registerReceiver(discoveryReceiver, filter);

    // Get a set of currently paired devices
    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

    // If there are paired devices, add each one to the ArrayAdapter
    if (pairedDevices.size() > 0) {
      findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
      for (BluetoothDevice device : pairedDevices) {
        pairedDevicesAdapter.add(device.getName() + '\n' + device.getAddress());
      }
    } else {
      String noDevices = getResources().getText(R.string.none_paired).toString();
      pairedDevicesAdapter.add(noDevices);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Make sure we're not doing discovery anymore
    if (bluetoothAdapter != null) {
      // The null check covers a destroy that happens before the adapter was assigned.
      bluetoothAdapter.cancelDiscovery();
    }
    // Unregister broadcast listeners
    this.unregisterReceiver(discoveryReceiver);
  }
}
