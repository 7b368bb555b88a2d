package gr.selmetix.common.util

import androidx.annotation.Keep
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Keep
class JsonDateAdapter : TypeAdapter<Date>() {

    /**
     * The pattern requires milliseconds and a numeric zone offset, as in a value ending
     * ".678+0200"; it formats and parses with ASCII digits, whatever the device locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)

    @Keep
    override fun read(reader: JsonReader?): Date {
        // Throws on a null reader or on text that does not match the pattern.
        return dateFormat.parse(reader!!.nextString())
    }

    @Keep
    override fun write(out: JsonWriter?, value: Date?) {
        if (value != null && out != null) {
            out.value(dateFormat.format(value))
        }
    }
}
