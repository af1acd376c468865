package valvinex.message;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.valvinex.support.ui.R;

import unnamed.MessageCenter;

/**
 * Stand-in for the message-center SDK's screen: the list of received messages, marked read once
 * shown, and the ad slot filled by the app's NativeAdLoader.
 */
public class MessageCenterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.obs_activity_message_center);
        Toolbar toolbar = findViewById(R.id.obs_mc_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        MessageCenter center = MessageCenter.getInstance(this);
        ListView list = findViewById(R.id.obs_mc_list);
        list.setEmptyView(findViewById(R.id.obs_mc_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, center.messages));
        center.markAllRead();
        ViewGroup adContainer = findViewById(R.id.obs_mc_ad);
        if (center.nativeAdLoader != null) {
            center.nativeAdLoader.load(adContainer);
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }
}
