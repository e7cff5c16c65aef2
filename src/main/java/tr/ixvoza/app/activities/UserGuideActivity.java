/*
 * Shows a full-screen guide whose pages come from a UserGuideAdapter in a ViewPager. A tap on the
 * close image finishes the activity.
 */
package tr.ixvoza.app.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import tr.ixvoza.app.R;
import tr.ixvoza.app.adapters.UserGuideAdapter;

public class UserGuideActivity extends AppCompatActivity {

    private UserGuideAdapter userGuideAdapter;

    /**
     * ButterKnife.bind fills this through UserGuideActivity_ViewBinding, which assigns the field
     * directly from another class, so it cannot be private.
     */
    @BindView(R.id.view_pager_user_guide)
    ViewPager viewPager;

    private void initViews() {
        setUpAdapter();

    }

    private void setUpAdapter() {
        userGuideAdapter = new UserGuideAdapter(this);
        viewPager.setAdapter(userGuideAdapter);
    }

    @OnClick(R.id.image_view_user_guide_close)
    public void closeTapped() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_guide);
        // Binding needs the inflated layout, and initViews needs viewPager already bound, so these
        // three calls must stay in this order.
        ButterKnife.bind(this);

        initViews();
    }
}
