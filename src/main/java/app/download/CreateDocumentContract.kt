package app.download

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContract

/**
 * Lets the user create a document through the system picker. The input is the suggested file name
 * and its mime type; the result is the new document's Uri, or null when the picker was cancelled.
 */
class CreateDocumentContract : ActivityResultContract<Pair<String, String>, Uri?>() {

    /**
     * CATEGORY_OPENABLE limits the picker to providers whose Uri can be opened as a stream.
     * EXTRA_TITLE is only a suggestion the user may change.
     */
    override fun createIntent(context: Context, input: Pair<String, String>): Intent =
        Intent(Intent.ACTION_CREATE_DOCUMENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType(input.second)
            .putExtra(Intent.EXTRA_TITLE, input.first)

    /**
     * Back, cancel and an OK result without data all give null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Uri? =
        if (resultCode == Activity.RESULT_OK) intent?.data else null
}
