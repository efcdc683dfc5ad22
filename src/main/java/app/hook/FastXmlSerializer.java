package app.hook;

/**
 * The framework's buffered XmlSerializer.
 */
class FastXmlSerializer extends com.android.internal.util.FastXmlSerializer {
}
