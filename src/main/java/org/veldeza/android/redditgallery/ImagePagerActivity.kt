package org.veldeza.android.redditgallery

import android.os.Bundle
import android.view.LayoutInflater
import app.ui.binding.FragmentImagePagerBinding

/**
 * Pages through a listing's posts. Shell: the pager and its ImageViewFragments come with a later
 * issue.
 */
class ImagePagerActivity : BaseActivity() {

    private lateinit var binding: FragmentImagePagerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = FragmentImagePagerBinding.inflate(LayoutInflater.from(this), null, false)
        setContentView(binding.getRootView())
        setSupportActionBar(binding.toolbar)
    }
}
