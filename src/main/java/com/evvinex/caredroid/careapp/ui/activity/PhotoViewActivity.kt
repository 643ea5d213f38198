/*
 * Shows a list of image URIs in a swipeable full-screen pager, configured by a Parameters object
 * that travels as JSON in the launching intent. createOpenPhotoViewIntent stores Parameters under
 * KEY_PARAMETERS, and onCreate parses it back, builds a PhotoPagerAdapter over the URIs, jumps to
 * the selected URL and keeps the toolbar title in step with the page. Flags choose a transparent
 * toolbar and a visible share button, and both clicks go to PhotoViewClickListener, which reads
 * pagerAdapter and viewPager directly. Caller-supplied return animations are replayed in finish.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.transition.getRequestCreator
import androidx.transition.inflate
import androidx.transition.tagId
import androidx.transition.toJson
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import butterknife.BindView

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ActivityAnimationOptions
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.LockableDrawerLayout
import com.evvinex.caredroid.careapp.ui.view.LockableViewPager
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.github.chrisbanes.photoview.PhotoView
import com.google.gson.annotations.SerializedName
import com.walmart.caredroid.R

class PhotoViewActivity : BaseActivity() {

    @BindView(R.id.photo_view_drawer_root)
    lateinit internal var drawerRoot: LockableDrawerLayout
    @BindView(R.id.photo_view_pager)
    lateinit internal var viewPager: LockableViewPager
    @BindView(R.id.photo_view_toolbar)
    lateinit internal var toolbar: Toolbar
    @BindView(R.id.photo_view_share_button)
    lateinit internal var shareButtonView: ImageView

    private lateinit var parameters: Parameters
    private var returnActivityAnimationOptions: ActivityAnimationOptions? = null

    /**
     * Assigned only when there is at least one URI; the share listener reads its uris list.
     */
    lateinit internal var pagerAdapter: PhotoPagerAdapter

    override fun finish() {
        super.finish()

        // use the caller animations
        returnActivityAnimationOptions?.let {
            // Applied after super.finish so the animations the caller stashed replace the default
            // closing transition; when none were passed, the default stays.
            overridePendingTransition(it.enterAnimResId, it.exitAnimResId)
        }
    }
    /**
     * A missing Parameters extra reads as an empty list and closes the screen; a missing extras
     * bundle throws at the !! before the empty-list check can close the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restore the parameters through the JSON cache factory
        parameters = GsonFactory.getCacheFactory().fromJson<Parameters>(
                Uri.decode(intent.extras!!.getString(KEY_PARAMETERS)),
                Parameters::class.java) ?: Parameters.create(emptyList())
        // Optional; read from a nested bundle that is itself stored under the same key.
        returnActivityAnimationOptions = getIntent()
                .getBundleExtra(BaseActivity.EXTRA_RETURN_ACTIVITY_OPTIONS)
                ?.getParcelable(BaseActivity.EXTRA_RETURN_ACTIVITY_OPTIONS)

        // If no URI, exit
        if (parameters.uris.isEmpty()) {
            finish()
            return
        }
        drawerRoot.setLocked(true)
        pagerAdapter = PhotoPagerAdapter(parameters.uris)
        viewPager.adapter = pagerAdapter
        // scroll to desired position
        if (parameters.mSelectedUrl != null) {
            // Jumps to the first position whose URI equals the selected URL; with no selection the
            // pager stays on page 0.
            viewPager.setCurrentItem(parameters.uris.indexOf(parameters.mSelectedUrl!!))
        }
        // The title shows a one-based position, e.g. currentItem 0 with three URIs gives the
        // arguments 1 and 3.
        toolbar.title = getString(R.string.photo_view_toolbar, viewPager.currentItem + 1, parameters.uris.size)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps the title in step with swipes; position 2 of 3 renders as 3 and 3.
                toolbar.title = getString(R.string.photo_view_toolbar, position + 1, parameters.uris.size)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // Apply the styling
        if (parameters.mTransparentToolbar) {
            toolbar.setBackgroundColor(Color.TRANSPARENT)
        }
        if (parameters.mShareButton) {
            shareButtonView.visibility = View.VISIBLE
            // Kind 0 makes the listener copy and share the current page's image.
            shareButtonView.setOnClickListener(PhotoViewClickListener(0, this))
        }
        // Kind 1 makes navigation behave like the back button.
        toolbar.setNavigationOnClickListener(PhotoViewClickListener(1, this))
    }

    /**
     * Reads parameters, so it relies on onCreate having assigned it first.
     */
    override fun onSetupTheme(theme: CareDroidTheme.Theme) {
        if (mCoordinatorLayout != null) {
            UiUtils.applyLightSystemUiBar(this)
            mCoordinatorLayout!!.setStatusBarBackgroundColor(theme.mStatusBarColor)
        }

        // The drawer's status bar color goes through ViewUtils.scaleColor with factor 0.8,
        // starting from black for a transparent toolbar and otherwise from the theme's primary
        // color.
        drawerRoot.setStatusBarBackgroundColor(
                ViewUtils.scaleColor(
                        if (parameters.mTransparentToolbar)
                            Color.BLACK
                        else
                            CareDroidTheme.getInstance().colorPrimary, 0.8f, false))
    }

    override val layoutId get() = R.layout.activity_photo_view

    /**
     * Gson maps the JSON keys uris, selected_url, transparent_toolbar and share_button onto these
     * fields; flags missing from the JSON stay false and the selection stays null.
     */
    class Parameters(@SerializedName("uris") val uris: List<String>) {

        @SerializedName("selected_url")
        @JvmField internal var mSelectedUrl: String? = null
        @SerializedName("transparent_toolbar")
        @JvmField internal var mTransparentToolbar: Boolean = false
        @SerializedName("share_button")
        @JvmField internal var mShareButton: Boolean = false

        companion object {

            @JvmStatic
            fun create(uris: List<String>): Parameters {
                return Parameters(uris)
            }


            @JvmStatic
            fun fromActionParameters(params: String?): Parameters {
                // Reads the same URL-decoded JSON form that onCreate reads from the intent extra.
                return GsonFactory.getCacheFactory().fromJson<Parameters>(Uri.decode(params), Parameters::class.java)
            }

        }
    }

    class PhotoPagerAdapter(val uris: List<String>) : PagerAdapter() {
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Each page object is the PhotoView itself, so identity comparison is enough.
            return view === obj
        }

        override fun getCount(): Int {
            return uris.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The item layout's root must be a PhotoView, or the cast throws.
            val photoView = container.context.inflate<View>(R.layout.item_photo_view) as PhotoView
            // The request built for this page's URI loads into the view; the !! throws if none is
            // created.
            getRequestCreator(uris[position])!!.into(photoView, null)
            container.addView(photoView)
            return photoView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // Removes the same view instantiateItem returned, since page objects are the views.
            container.removeView(obj as View)
        }

    }

    companion object {

        @JvmField
        val TAG = Companion.tagId

        @JvmField
        val KEY_PARAMETERS: String = Authorities.createKeyConst(TAG, "parameters")
        /**
         * Without parameters no KEY_PARAMETERS extra is added, and onCreate then closes the screen
         * at once.
         */
        fun createOpenPhotoViewIntent(context: Context, uri: Uri, parameters: Parameters?, stashedActivityAnimationOptions: Bundle?): Intent {
            val intent = Intent(context, PhotoViewActivity::class.java)

            intent.putExtra(BaseFragment.KEY_FRAGMENT_URI_ARG, uri)
            intent.putExtra(BaseActivity.EXTRA_RETURN_ACTIVITY_OPTIONS, stashedActivityAnimationOptions)

            if (parameters != null) {
                // Stored as JSON text, which onCreate runs through Uri.decode before parsing.
                intent.putExtra(KEY_PARAMETERS, parameters.toJson())
            }

            return intent
        }

    }
}
