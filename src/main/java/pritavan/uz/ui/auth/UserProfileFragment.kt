/*
 * Shows either a sign-in prompt or the signed-in user's profile, depending on whether
 * Api.oauth2Token is empty, and lets legal-entity users edit company details and upload or
 * download two documents (INN and passport). onActivityCreated adds the logout and edit menu items
 * and calls userProfile, which fetches and renders the user and then calls reloadUserFiles to
 * fetch document metadata and wire the document rows. Choosing a file goes through
 * startActivityForResult, then onActivityResult, then sendFile, which uploads the bytes, records
 * their hash with saveFile and reloads the rows. The edit menu switches six rows between text
 * views and edit texts and saves them through requestChange. Api.oauth2Token and Api.user are
 * shared state read and written across these steps.
 */
package pritavan.uz.ui.auth

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.OpenableColumns
import android.support.annotation.IdRes
import android.support.v4.content.FileProvider
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import java.io.ByteArrayOutputStream
import java.io.File

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import uz.mold.job.JobApi
import uz.mold.job.ShortJob

import pritavan.uz.AnimationListener
import pritavan.uz.AvtoApp
import pritavan.uz.BuildConfig
import pritavan.uz.R
import pritavan.uz.alertError
import pritavan.uz.bottomSheet
import pritavan.uz.dialog
import pritavan.uz.common.getDrawable
import pritavan.uz.common.gone
import pritavan.uz.common.homeActivity
import pritavan.uz.common.id
import pritavan.uz.common.launchUI
import pritavan.uz.common.launchUIWithProgress
import pritavan.uz.common.textView
import pritavan.uz.common.uzavtoApi
import pritavan.uz.common.view
import pritavan.uz.common.visible
import pritavan.uz.common.TestApi
import pritavan.uz.common.fragment.MoldFragment
import pritavan.uz.datasource.Api
import pritavan.uz.ui.AccountModel
import pritavan.uz.ui.Legal
import pritavan.uz.ui.User
import pritavan.uz.util.Util

class UserProfileFragment : MoldFragment() {

    companion object {
        /**
         * Request codes for the file picker; onActivityResult uses them to tell which document was
         * picked and to choose the type code sent to saveFile.
         */
        const val REQUEST_GET_CONTENT_INN = 1
        const val REQUEST_GET_CONTENT_PASSPORT = 2

        fun newInstance() = UserProfileFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // An empty token means signed out and selects r_login; onActivityCreated tests the same
        // condition, so its view lookups match the inflated layout.
        return inflater.inflate(when (Api.oauth2Token.isNotEmpty()) {
            true -> R.layout.r_user_profile
            false -> R.layout.r_login
        }, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (Api.oauth2Token.isNotEmpty()) {
            activity!!.setTitle(getString(R.string.user_title_info))
            addMenu(R.drawable.u_logout) {
                AlertDialog.Builder(activity!!, R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.warning)
                    .setMessage(getString(R.string.login_logout_message, Api.user?.name))
                    .setPositiveButton(R.string.login_logout) { _, _ ->
                        Api.oauth2Token = ""
                        Api.user = null
                        activity!!.recreate()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
            // The edit item is also added while Api.user is still null; onClickEdit repeats the
            // check once the user is known.
            if (Api.user == null || Api.user?.isLegal() == true) {
                addMenu(R.drawable.u_edit_white, ::onClickEdit)
            }
            userProfile()
        } else {
            activity!!.setTitle(getString(R.string.user_title_auth))
            signIn()
        }
    }

    override fun reloadContent() {
        userProfile()
    }

    private fun signIn() {
        view!!.id<View>(R.id.tv_login).setOnClickListener {
            homeActivity().addContent(LoginFragment.newInstance())
        }
    }

    /**
     * Works in two passes: called with null, it starts the getUser request and returns at the
     * early return; onSuccess calls it again with the fetched user, and only that pass renders.
     */
    private fun userProfile(user: User? = null) {
        // The pull gesture is turned off; the refresh indicator is only used to show request
        // progress.
        view!!.id<SwipeRefreshLayout>(R.id.swipe_refresh).isEnabled = false
        launchUI(user == null, AvtoApp.testApi!!.getUser(), {
            userProfile(it)
        }, {
            view!!.id<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
        }, {
            view!!.id<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        })
        if (user == null) return

        // Caches the user so that the logout message and the edit-menu checks read the latest
        // profile.
        Api.user = user
        view!!.textView(R.id.tv_name).text = user.name
        view!!.textView(R.id.tv_inn).text = user.inn
        view!!.textView(R.id.tv_phone_number).text = user.phoneNumber
        view!!.textView(R.id.tv_email).text = user.email
        view!!.textView(R.id.tv_kind).text = user.userType
        if (user.legal != null && user.isLegal()) {
            // When legalEmptyCheck() returns true, a toast asks the user to fill in every field.
            if (user.legalEmptyCheck()) Toast.makeText(activity, R.string.order_fill_all_fields, Toast.LENGTH_LONG).show()
            view!!.visible(R.id.ll_legal)
            view!!.textView(R.id.tv_director).text = user.legal!!.director_name
            view!!.textView(R.id.et_director).text = user.legal!!.director_name
            // Each legal field follows one pattern: an empty value starts the row blinking, and a
            // filled one stops any blink left from an earlier render, since this method runs again
            // after reloads and saves.
            if (TextUtils.isEmpty(user.legal!!.director_name)) viewAnim(view!!.view(R.id.ll_director))
            else clearAndCancelAnimation(R.id.ll_director)
            view!!.textView(R.id.tv_established_date).text = user.legal!!.established_date
            view!!.textView(R.id.et_established_date).text = user.legal!!.established_date
            if (TextUtils.isEmpty(user.legal!!.established_date)) viewAnim(view!!.view(R.id.ll_established_date))
            else clearAndCancelAnimation(R.id.ll_established_date)
            Util.makeDatePicker(view!!.id(R.id.et_established_date), false)
            view!!.textView(R.id.tv_bank_account).text = user.legal!!.bank_account
            view!!.textView(R.id.et_bank_account).text = user.legal!!.bank_account
            if (TextUtils.isEmpty(user.legal!!.bank_account)) viewAnim(view!!.view(R.id.ll_bank_account))
            else clearAndCancelAnimation(R.id.ll_bank_account)
            view!!.textView(R.id.tv_bank_code).text = user.legal!!.bank_code
            view!!.textView(R.id.et_bank_code).text = user.legal!!.bank_code
            if (TextUtils.isEmpty(user.legal!!.bank_code)) viewAnim(view!!.view(R.id.ll_bank_code))
            else clearAndCancelAnimation(R.id.ll_bank_code)
            view!!.textView(R.id.tv_bank_name).text = user.legal!!.bank_name
            view!!.textView(R.id.et_bank_name).text = user.legal!!.bank_name
            if (TextUtils.isEmpty(user.legal!!.bank_name)) viewAnim(view!!.view(R.id.ll_bank_name))
            else clearAndCancelAnimation(R.id.ll_bank_name)
            view!!.textView(R.id.tv_oked).text = user.legal!!.oked
            view!!.textView(R.id.et_oked).text = user.legal!!.oked
            if (TextUtils.isEmpty(user.legal!!.oked)) viewAnim(view!!.view(R.id.ll_oked))
            else clearAndCancelAnimation(R.id.ll_oked)
        } else {
            view!!.gone(R.id.ll_legal)
        }
        // Document metadata is refetched after every render, including the one that follows a
        // save.
        reloadUserFiles()
    }

    /**
     * Same two-pass pattern as userProfile; the request is scoped by Api.filial.filialId, and
     * errors are shown in an alert.
     */
    private fun reloadUserFiles(model: AccountModel? = null) {
        launchUIWithProgress(model == null, uzavtoApi()
            .accountModel(data = mapOf("filial_id" to Api.filial.filialId)), {
            reloadUserFiles(it)
        }, onError = {
            alertError(activity!!, it)
        })
        if (model == null) return

        // An empty hash means no document is stored, so the row shows a prompt; otherwise it shows
        // the stored file name.
        view!!.textView(R.id.tv_load_inn).text = if (TextUtils.isEmpty(model.inn_sha)) getString(R.string.user_load_inn) else model.inn_file_name
        view!!.textView(R.id.tv_load_passport).text = if (TextUtils.isEmpty(model.passport_sha)) getString(R.string.user_load_passport) else model.passport_file_name

        // Opens the system picker for any MIME type; CATEGORY_OPENABLE limits results to URIs the
        // content resolver can open as streams, which sendFile needs.
        val openFileManager = { requestCode: Int ->
            startActivityForResult(
                Intent(Intent.ACTION_GET_CONTENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*"), requestCode
            )
        }

        // The icon forwards its click to the row, so both share one handler.
        view!!.id<View>(R.id.iv_more_inn).setOnClickListener { view!!.id<View>(R.id.ll_load_inn).callOnClick() }
        view!!.id<View>(R.id.ll_load_inn).setOnClickListener {
            // With a stored document, a bottom sheet offers to open it or replace it; without one,
            // the tap goes straight to the picker.
            if (!TextUtils.isEmpty(model.inn_sha)) {
                bottomSheet()
                    .title(R.string.select)
                    .option(R.drawable.u_user_open, getString(R.string.user_open_file, model.inn_file_name)) {
                        // The file is fetched by its hash, and the stored file name becomes the
                        // local file name.
                        downloadFile(TestApi.ENDPOINT + "b/ap/stream/download?sha=" + model.inn_sha, model.inn_file_name, "*/*")
                    }
                    .option(R.drawable.u_edit_silver, R.string.user_change_inn) {
                        openFileManager(REQUEST_GET_CONTENT_INN)
                    }
                    .show(activity!!)
            } else openFileManager(REQUEST_GET_CONTENT_INN)
        }
        view!!.id<View>(R.id.iv_more_passport).setOnClickListener { view!!.id<View>(R.id.ll_load_passport).callOnClick() }
        view!!.id<View>(R.id.ll_load_passport).setOnClickListener {
            if (!TextUtils.isEmpty(model.passport_sha)) {
                bottomSheet()
                    .title(R.string.select)
                    .option(R.drawable.u_user_open, getString(R.string.user_open_file, model.passport_file_name)) {
                        downloadFile(TestApi.ENDPOINT + "b/ap/stream/download?sha=" + model.passport_sha, model.passport_file_name, "*/*")
                    }
                    .option(R.drawable.u_edit_silver, R.string.user_change_passport) {
                        openFileManager(REQUEST_GET_CONTENT_PASSPORT)
                    }
                    .show(activity!!)
            } else openFileManager(REQUEST_GET_CONTENT_PASSPORT)
        }
    }

    /**
     * Downloads into the app cache under fileName after asking the user, then offers to open the
     * file in another app.
     */
    private fun downloadFile(url: String, fileName: String, contentType: String) {
        val cacheDir = activity!!.cacheDir
        val target = File(cacheDir, fileName)
        // The name comes from the server, so the resolved path must lie strictly inside the cache
        // directory; for example "../x" resolves to the cache's parent and is rejected before any
        // request.
        if (!target.canonicalPath.startsWith(cacheDir.canonicalPath + File.separator)) {
            alertError(activity!!, Exception("Invalid file name: $fileName"))
            return
        }
        // Built first but run only as loadFile's success callback, once the file exists on disk.
        val dialogOpenFile: () -> Unit = {
            dialog().title(R.string.warning)
                .message(getString(R.string.user_file_downloaded, fileName))
                .positive(R.string.user_open) {
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws.
                    val uri = FileProvider.getUriForFile(activity!!, BuildConfig.APPLICATION_ID + ".file_provider", target)
                    // The read grant lets the receiving viewer app open the content URI.
                    startActivity(Intent(Intent.ACTION_VIEW)
                        .setDataAndType(uri, contentType)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
                }
                .negative(R.string.user_close) {}
                .show(activity!!)
        }
        // The download prompt appears on every tap, and a confirmed download overwrites any file
        // already at target.
        dialog().title(R.string.warning)
            .message(getString(R.string.user_file_not_exists, fileName))
            .positive(R.string.user_yes_download) {
                loadFile(url, target, dialogOpenFile)
            }
            .negative(R.string.user_no_download) {}
            .show(activity!!)
    }

    /**
     * Shows a progress dialog, runs the download as a JobApi job, and on success runs callback.
     */
    private fun loadFile(url: String, file: File, callback: () -> Unit) {
        val progress = ProgressDialog(activity!!)
        progress.setMessage(getString(R.string.please_wait))
        progress.setIndeterminateDrawable(getDrawable(R.drawable.ravon_loader_blue))
        progress.setCancelable(true)
        progress.show()
        JobApi.execute(object : ShortJob<Void?> {
            override fun execute(): Void? {
                // The request sends the stored token in the oauth2_token header.
                val response = OkHttpClient().newCall(Request.Builder()
                    .header("oauth2_token", Api.oauth2Token)
                    .url(url)
                    .build()).execute()
                // A non-success status throws with the status message and body text, which reaches
                // the fail handler.
                if (!response.isSuccessful) {
                    throw Exception("${response.message()}\n${response.body()?.string()}")
                }
                file.parentFile?.mkdirs()
                // Streams the body to the file, and use closes both streams even if copying fails.
                response.body()!!.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                return null
            }
        }).done {
            // Skips the callback if the fragment was detached during the download, because
            // activity!! would throw.
            if (!isAdded) return@done
            callback()
        }.fail {
            if (!isAdded) return@fail
            alertError(activity!!, it)
        }.always { _, _, _ ->
            progress.dismiss()
        }
    }

    /**
     * Handles picker results for both documents; any other request code is passed to the
     * superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            REQUEST_GET_CONTENT_INN, REQUEST_GET_CONTENT_PASSPORT -> if (Activity.RESULT_OK == resultCode && intent != null) {
                val uri = intent.data
                val contentResolver = activity?.contentResolver
                if (contentResolver != null) {
                    val fileName: String
                    // When the resolver reports no MIME type, the name is the last segment of
                    // AuthUtil.getPath's result or, if that is null, of the URI path; otherwise it
                    // comes from the DISPLAY_NAME column.
                    if (contentResolver.getType(uri) == null) {
                        fileName = File(AuthUtil.getPath(activity!!, uri) ?: uri.path).name
                    } else {
                        val cursor = contentResolver.query(uri, null, null, null, null)
                        val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        // Reads only the first row of the query result.
                        cursor.moveToFirst()
                        fileName = cursor.getString(nameIndex)
                        cursor.close()
                    }
                    try {
                        // "I" marks the INN document and "P" the passport; sendFile passes this
                        // code to saveFile.
                        sendFile(uri, fileName, if (requestCode == REQUEST_GET_CONTENT_INN) "I" else "P")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        alertError(activity!!, e)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Reads the whole file into memory, hashes it, uploads the bytes, and only after the upload
     * succeeds records the hash with saveFile.
     */
    private fun sendFile(uri: Uri, fileName: String, type: String) {
        // Returns early if the fragment was detached while the picker was open.
        if (!isAdded) return
        val progress = ProgressDialog(activity!!)
        progress.setMessage(getString(R.string.please_wait))
        progress.setIndeterminateDrawable(getDrawable(R.drawable.ravon_loader_blue))
        progress.setCancelable(true)
        // The stream only feeds the read loop; the upload job uses the copied byte array, so the
        // finally block can close it right after reading.
        val inputStream = activity!!.contentResolver.openInputStream(uri)
        progress.show()
        try {
            val byteBuffer = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var len: Int
            // Reads chunks of up to 1024 bytes until read returns -1; a 2500-byte file arrives as
            // 1024, 1024 and 452 bytes.
            while (-1 != inputStream.read(buffer).also { len = it }) {
                byteBuffer.write(buffer, 0, len)
            }
            val data = byteBuffer.toByteArray()
            // The hash is computed from the exact bytes that get uploaded, so the saveFile record
            // refers to this upload.
            val sha = Util.calcSHA(data)

            JobApi.execute(object : ShortJob<Unit> {
                override fun execute() {
                    val client = OkHttpClient()
                    // If the resolver reports no MIME type, the body is built with a null media
                    // type.
                    val body = RequestBody.create(
                        activity!!.contentResolver.getType(uri)?.let { MediaType.parse(it) },
                        data
                    )
                    // The file name from the picker travels in the filename header together with
                    // the token.
                    val request = Request.Builder()
                        .header("BiruniUpload", "alone")
                        .header("oauth2_token", Api.oauth2Token)
                        .header("filename", fileName)
                        .url(TestApi.ENDPOINT + "b/ap/stream/ph\$user_info")
                        .post(body)
                        .build()
                    val response = client.newCall(request).execute()
                    if (!response.isSuccessful) {
                        throw Exception("${response.message()}\n${response.body()?.string()}")
                    }
                }
            }).done {
                // On success the document rows are reloaded, so the label switches from the prompt
                // to the new file name.
                launchUIWithProgress(call = uzavtoApi().saveFile(data = mapOf("type" to type, "sha" to sha)), onSuccess = {
                    Toast.makeText(activity!!, getString(R.string.user_success_send, fileName), Toast.LENGTH_SHORT).show()
                    reloadUserFiles()
                }, onError = {
                    if (!isAdded) return@launchUIWithProgress
                    AlertDialog.Builder(activity!!, R.style.AppCompatAlertDialogStyle)
                        .setTitle(R.string.error_message)
                        .setMessage(it.message)
                        .show()
                })
            }.fail {
                if (!isAdded) return@fail
                alertError(activity!!, it)
            }.always { _, _, _ ->
                progress.dismiss()
            }
        } catch (e: OutOfMemoryError) {
            progress.dismiss()
            alertError(activity!!, Exception(getString(R.string.out_of_memory)))
        } catch (e: Exception) {
            // A file that can't be read ends the wait; the caller shows the error.
            progress.dismiss()
            throw e
        } finally {
            // Runs on every path, including the out-of-memory one.
            inputStream.close()
        }
    }

    /**
     * The visibility of et_director shows which state is active: the first tap opens all six
     * fields for editing and shows the done icon, and the second closes them and saves.
     */
    private fun onClickEdit(menuItem: MenuItem) {
        // Non-legal users are stopped here, since the item may have been added before the user was
        // loaded.
        if (Api.user != null && Api.user?.isLegal() == false) return
        if (view!!.id<EditText>(R.id.et_director).visibility == View.VISIBLE) {
            menuItem.setIcon(R.drawable.u_edit_white)
            changeCompleteEdit(R.id.ll_director, R.id.tv_director, R.id.et_director)
            changeCompleteEdit(R.id.ll_established_date, R.id.tv_established_date, R.id.et_established_date)
            changeCompleteEdit(R.id.ll_bank_account, R.id.tv_bank_account, R.id.et_bank_account)
            changeCompleteEdit(R.id.ll_bank_code, R.id.tv_bank_code, R.id.et_bank_code)
            changeCompleteEdit(R.id.ll_bank_name, R.id.tv_bank_name, R.id.et_bank_name)
            changeCompleteEdit(R.id.ll_oked, R.id.tv_oked, R.id.et_oked)
            Util.hideSoftKeyboard(activity!!)
            // Called after the edit texts are hidden; requestChange still reads their contents.
            requestChange()
        } else {
            menuItem.setIcon(R.drawable.ic_done_white_24dp)
            changeEdit(R.id.ll_director, R.id.tv_director, R.id.et_director)
            changeEdit(R.id.ll_established_date, R.id.tv_established_date, R.id.et_established_date)
            changeEdit(R.id.ll_bank_account, R.id.tv_bank_account, R.id.et_bank_account)
            changeEdit(R.id.ll_bank_code, R.id.tv_bank_code, R.id.et_bank_code)
            changeEdit(R.id.ll_bank_name, R.id.tv_bank_name, R.id.et_bank_name)
            changeEdit(R.id.ll_oked, R.id.tv_oked, R.id.et_oked)
            view!!.id<EditText>(R.id.et_director).requestFocus()
        }
    }

    /**
     * Setting the tag to false stops viewAnim from scheduling the next half-cycle; cancelling and
     * clearing stop the current one, and alpha is reset so the row shows at full opacity.
     */
    fun clearAndCancelAnimation(@IdRes vResId: Int) {
        view!!.view(vResId).tag = false
        if (view!!.view(vResId).animation != null) view!!.view(vResId).animation.cancel()
        view!!.view(vResId).clearAnimation()
        view!!.view(vResId).alpha = 1.0F
    }

    // Blinks the view back and forth until its tag is set to false
    fun viewAnim(view: View, from:Float = 1.0F, to: Float = .2F) {
        // A true tag marks the blink as active; onAnimationEnd keeps chaining only while this
        // holds.
        view.tag = true
        val anim = AlphaAnimation(from, to)
        // Each half-cycle lasts 1000 ms; swapping from and to on every end gives 1.0 to 0.2 and
        // back again.
        anim.duration = 1000
        anim.setAnimationListener(object : AnimationListener() {
            override fun onAnimationEnd(finishedAnimation: Animation?) {
                // A null tag also keeps it going, while a false tag or a tag that is not a Boolean
                // stops it.
                if (view.tag == null || view.tag is Boolean && view.tag as Boolean) {
                    viewAnim(view, to, from)
                }
            }
        })
        view.startAnimation(anim)
    }

    /**
     * Replaces the text view with its edit text, and typing into the field stops the row's blink.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun changeEdit(@IdRes vResId: Int, @IdRes tvResId: Int, @IdRes etResId: Int) {
        view!!.id<EditText>(etResId).visibility = View.VISIBLE
        view!!.id<TextView>(tvResId).visibility = View.GONE
        view!!.id<EditText>(etResId).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                clearAndCancelAnimation(vResId)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    /**
     * Shows the text view again and stops the blink; the text view is not updated from the edit
     * text here, which happens when userProfile re-renders after the save.
     */
    private fun changeCompleteEdit(@IdRes vResId: Int, @IdRes tvResId: Int, @IdRes etResId: Int) {
        view!!.id<EditText>(etResId).visibility = View.GONE
        view!!.id<TextView>(tvResId).visibility = View.VISIBLE
        clearAndCancelAnimation(vResId)
        // After one second, a field that is still empty starts blinking again; the isAdded check
        // covers the fragment leaving during the delay.
        Handler().postDelayed({
            if (!isAdded) return@postDelayed
            if (view!!.id<EditText>(etResId).text.isEmpty()) viewAnim(view!!.view(vResId))
        }, 1000)
    }

    /**
     * Collects the six edit texts into a Legal in constructor order and saves them.
     */
    private fun requestChange() {
        val director: String
        val established_date: String
        val bank_account: String
        val bank_code: String
        val bank_name: String
        val oked: String
        view!!.id<EditText>(R.id.et_director).text.toString().let {
            director = it
        }
        view!!.id<EditText>(R.id.et_established_date).text.toString().let {
            established_date = it
        }
        view!!.id<EditText>(R.id.et_bank_account).text.toString().let {
            bank_account = it
        }
        view!!.id<EditText>(R.id.et_bank_code).text.toString().let {
            bank_code = it
        }
        view!!.id<EditText>(R.id.et_bank_name).text.toString().let {
            bank_name = it
        }
        view!!.id<EditText>(R.id.et_oked).text.toString().let {
            oked = it
        }
        val legal = Legal(director, established_date, bank_account, bank_code, bank_name, oked)

        // On success the profile is re-rendered from Api.user with the new legal data rather than
        // refetched; if Api.user is null, newUser is not called and userProfile(null) starts a
        // fresh fetch instead.
        launchUI(call = AvtoApp.testApi!!.userInfoSave(legal = legal), onSuccess = {
            userProfile(Api.user?.newUser(legal))
        }, start = {
            view!!.id<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
        }, onFinally = {
            view!!.id<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        })
    }
}
