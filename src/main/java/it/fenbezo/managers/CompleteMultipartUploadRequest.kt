/*
 * Builds a Volley string request that closes a multipart upload by sending a JSON method call
 * carrying the device ID and the version ID. Volley calls getHeaders and getBody when it sends the
 * request. The manager's credentials and the device ID are therefore read at send time, not at
 * construction.
 */
package it.fenbezo.managers

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import it.fenbezo.model.FileUploadModel
import it.fenbezo.repository.DeviceRepository

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * Gestisce il completamento degli upload
 */
internal class CompleteMultipartUploadRequest(private val manager: UploadManager, private val versionId: String, private val file: File,
                                              private val fileUploadModel: FileUploadModel, private val currentFileTotalParts: Int,
                                              method: Int, url: String, listener: Response.Listener<String>, errorListener: Response.ErrorListener) : StringRequest(method, url, listener, errorListener) {

    override fun getHeaders(): Map<String, String> {
        val params = HashMap<String, String>()
        // Credentials go as a plain username:password pair.
        params["Authorization"] = manager.username + ":" + manager.password
        params["Content-Type"] = "application/json"
        // The request keeps its own HTTP method but asks the server to treat it as PUT.
        params["X-HTTP-Method-Override"] = "PUT"
        return params
    }

    override fun getBody(): ByteArray {
        val bod = JSONObject()
        val params = JSONObject()
        try {
            bod.put("method", "completeMultipartUpload")
            val repository = DeviceRepository.getInstance()
            params.put("device_id", repository.deviceID)
            params.put("version_id", versionId)
            bod.put("params", params)

        } catch (e: JSONException) {
            // A JSON error is only printed; the body is still sent with whatever was added before
            // the failure.
            e.printStackTrace()
        }

        val requestBody = bod.toString()
        // Strips every backslash from the serialized text before UTF-8 encoding, so JSON escape
        // sequences lose their backslash.
        return requestBody.replace("\\", "").toByteArray(Charsets.UTF_8)
    }
}
