/*
 * Shows a Markdown document downloaded from the URL in the fragment's "url" argument. When the
 * view is created, a coroutine fetches the text and renders it with Markwon on the IO dispatcher.
 * Back on the main thread, it hides the progress bar and puts the rendered text in the view. The
 * binding exists only between onCreateView and onDestroyView. The activity toolbar gets a new
 * title, and its navigation button goes back up.
 */
package org.veldeza.android.redditgallery.fragments

import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import dagger.hilt.android.AndroidEntryPoint
import app.ui.binding.FragmentMarkdownViewerBinding
import io.noties.markwon.Markwon
import javax.inject.Inject
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.veldeza.android.redditgallery.R
import org.veldeza.android.redditgallery.SettingsMainActivity

@AndroidEntryPoint
internal class MarkdownViewerFragment : HiltLayoutFragment() {

    companion object {
        private val TAG: String = MarkdownViewerFragment::class.java.simpleName

        private fun MarkdownViewerFragment.onNavigationClick(view: View) {
            findNavController().navigateUp()
        }
    }

    @Inject
    lateinit var okHttpClient: OkHttpClient

    private var _binding: FragmentMarkdownViewerBinding? = null
    private val binding
        get() = _binding!!

    /**
     * Failures in the load coroutine, such as network errors, are logged here instead of crashing
     * the app, and the progress bar then stays visible.
     */
    private val exceptionHandler = CoroutineErrorHandler(CoroutineExceptionHandler)

    private fun loadMarkdown(): String {
        // This runs off the main thread, and it throws if the fragment has no arguments or no
        // "url" string.
        val request = Request.Builder().url(requireArguments().getString("url")!!).build()
        val response = FirebasePerfOkHttpClient.execute(okHttpClient.newCall(request))
        return if (response.isSuccessful) {
            response.body!!.use { body ->
                body.byteStream().bufferedReader().use { it.readText() }
            }
        } else {
            // A response that is not successful gives the try-again text as the Markdown instead
            // of throwing, and it is closed here because its body is never read.
            response.close()
            getString(R.string.try_again_later)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentMarkdownViewerBinding.inflate(inflater, container, false)
        return binding.rootView
    }

    override fun onDestroyView() {
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The job is cancelled when the view is destroyed, so it never uses a cleared binding.
        viewLifecycleOwner.lifecycleScope.launch(exceptionHandler) {
            val markdown: Spanned = withContext(Dispatchers.IO) {
                val m = Markwon.builder(requireContext()).build()
                m.toMarkdown(loadMarkdown())
            }
            binding.progressBar.isVisible = false
            binding.markdownView.text = markdown
        }

        (requireActivity() as SettingsMainActivity).toolbar.apply {
            title = getString(R.string.pref_title_changelog)
            setNavigationOnClickListener {
                onNavigationClick(it)
            }
        }
    }
}
