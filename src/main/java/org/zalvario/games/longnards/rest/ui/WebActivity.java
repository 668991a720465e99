package org.zalvario.games.longnards.rest.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.longnards.R;
import org.zalvario.games.longnards.SettingsActivity;
import org.zalvario.games.longnards.rest.ui.chat.CustomRoomsFragment;
import org.zalvario.games.longnards.rest.ui.chat.GlobalChatFragment;
import org.zalvario.games.longnards.rest.ui.chat.ProfileLastGamesFragment;
import org.zalvario.games.longnards.rest.ui.chat.RatingFragment;
import org.zalvario.games.longnards.rest.ui.chat.UserProfileFragment;
import org.zalvario.games.longnards.util.DeviceConfig;
import org.zalvario.games.longnards.view.TabsLayoutView;

/**
 * The online lobby opened by LoginActivity after a login: a tab strip over a pager with the global
 * chat, the rated game and top list, the custom rooms and the own profile (plus the last games on
 * a small screen, where the profile page has no room for them, as in ProfileActivity). The options
 * menu opens the settings with "fromWeb".
 */
public class WebActivity extends BaseRestActivity {

    /**
     * The item id that onOptionsItemSelected checks for.
     */
    private static final int MENU_SETTINGS = 5;

    /**
     * A page that wants the back key first, e.g. to close a panel; true when it consumed it.
     */
    public interface WebActivityListener {
        boolean onBackPressed();
    }

    /**
     * Only one listener is kept, so only the page that set itself last gets the back key.
     */
    private WebActivityListener listener;

    private TabsLayoutView tabsLayout;

    public void setListener(WebActivityListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity_layout);

        // The order must match getItem: 0 chat, 1 rating, 2 rooms, 3 profile, 4 last games.
        List<String> tabs = new ArrayList<String>(5);
        tabs.add(getString(R.string.web_tab_chat));
        tabs.add(getString(R.string.web_tab_rating));
        tabs.add(getString(R.string.web_tab_rooms));
        tabs.add(getString(R.string.web_profile));
        // So large screens have four pages and small ones five.
        if (!DeviceConfig.isLargeScreen) {
            tabs.add(getString(R.string.web_last_games));
        }
        // E.g. 5 on a small screen gives an offscreen limit of 4, so no page is ever destroyed.
        final int pageCount = tabs.size();

        final ViewPager viewPager = (ViewPager) findViewById(R.id.web_activity_view_pager);
        // All pages stay alive, so the chat keeps polling and the rated search keeps its dialog
        // while another tab is shown.
        viewPager.setOffscreenPageLimit(pageCount - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new GlobalChatFragment();
                    case 1:
                        return new RatingFragment();
                    case 2:
                        return new CustomRoomsFragment();
                    case 3:
                        return new UserProfileFragment();
                    // Position 4 exists only on small screens, because getCount caps the
                    // positions.
                    default:
                        return new ProfileLastGamesFragment();
                }
            }

            @Override
            public int getCount() {
                return pageCount;
            }
        });

        tabsLayout = (TabsLayoutView) findViewById(R.id.web_activity_tabs);
        tabsLayout.setTitles(tabs);
        tabsLayout.setActive(0);
        tabsLayout.setOnTabChangeListener(new TabsLayoutView.OnTabChangeListener() {
            @Override
            public void onTabSelected(int tabNumber) {
                // false switches pages without the scroll animation; onPageSelected then marks the
                // same tab active again.
                viewPager.setCurrentItem(tabNumber, false);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Keeps the strip in step when the user swipes the pager.
                tabsLayout.setActive(i);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The page gets the back key first; the activity handles it only if the page did not
        // consume it.
        if (listener != null && listener.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_SETTINGS, 0, getString(R.string.menu_settings)).setIcon(R.drawable.menu_settings);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SETTINGS) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("fromWeb", true);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
