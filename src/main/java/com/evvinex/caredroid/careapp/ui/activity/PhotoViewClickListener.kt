/*
 * Handles photo-viewer clicks by a kind code: 0 shares the current page's image, 1 acts as back,
 * and any other value throws. The host must be a PhotoViewActivity, whose pagerAdapter and
 * viewPager supply the current URI.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.content.Intent
import android.view.View
import androidx.transition.toast

import com.evvinex.caredroid.careapp.utils.PlatformUtils

import java.io.File
import java.io.IOException

import org.apache.commons.io.FileUtils

class PhotoViewClickListener(private val kind: Int, private val host: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (kind == 0) {
            try {
                val adapter = (host as PhotoViewActivity).pagerAdapter
                // The current page's URI string is used as a local file path.
                val file = File(adapter!!.uris[host.viewPager!!.currentItem])
                val dir = File(host.cacheDir, "Download")

                // save the file in the expected filename
                val copy = File(dir, "photoview_share.jpg")
                // The fixed name means each share replaces the previous copy.
                if (copy.exists()) {
                    copy.delete()
                }
                FileUtils.copyFile(file, copy, true)
                val uri = PlatformUtils.getShareUri(host, copy)
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "application/jpg"
                intent.putExtra(Intent.EXTRA_SUBJECT, copy.name)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                // Lets the receiving app read the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                host.startActivity(intent)
                return
            } catch (e: IOException) {
                // fall trough
            }

            // if its here it means it failed!
            (host as PhotoViewActivity).toast("Failed to share file")
            return
        } else if (kind == 1) {
            (host as PhotoViewActivity).onBackPressed()
            return
        }

        throw NullPointerException()
    }

}
