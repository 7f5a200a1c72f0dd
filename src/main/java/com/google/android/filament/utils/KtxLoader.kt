package com.google.android.filament.utils

import com.google.android.filament.Engine
import com.google.android.filament.IndirectLight
import com.google.android.filament.Skybox
import com.google.android.filament.Texture
import java.nio.Buffer
import java.nio.FloatBuffer

/**
 * Utility class used to create objects from KTX files.
 */
object KtxLoader {
    /**
     * Describes how KTX bundles should be loaded.
     */
    class Options {
        /**
         * Indicates whether the texture should be loaded as sRGB or linear.
         */
        var srgb: Boolean = false
    }

    /**
     * Instantiates a Filament indirect light using the information stored in the specified buffer.
     *
     * This function assumes that the buffer represents a KTX file that contains a cubemap texture
     * along with valid KTX metadata to create an IndirectLight object.
     *
     * @param engine Filament engine to create the indirect light in
     * @param buffer Buffer containing the data of a KTX file
     * @param options Various options to control how the data should be interpreted
     */
    fun createIndirectLight(
        engine: Engine,
        buffer: Buffer,
        options: Options = Options()
    ) = IndirectLight(engine,
            nCreateIndirectLight(engine.nativeObject, buffer, buffer.remaining(), options.srgb))

    /**
     * Instantiates a Filament skybox using the information stored in the specified buffer.
     *
     * This function assumes that the buffer represents a KTX file that contains a cubemap texture.
     *
     * @param engine Filament engine to create the skybox in
     * @param buffer Buffer containing the data of a KTX file
     * @param options Various options to control how the data should be interpreted
     */
    fun createSkybox(
        engine: Engine,
        buffer: Buffer,
        options: Options = Options()
    ) = Skybox(engine,
            nCreateSkybox(engine.nativeObject, buffer, buffer.remaining(), options.srgb))

    /**
     * Instantiates a Filament texture using the information stored in the specified buffer.
     *
     * This function assumes that the buffer represents a KTX file.
     *
     * @param engine Filament engine to create the texture in
     * @param buffer Buffer containing the data of a KTX file
     * @param options Various options to control how the data should be interpreted
     */
    fun createTexture(
        engine: Engine,
        buffer: Buffer,
        options: Options = Options()
    ) = Texture(engine,
            nCreateTexture(engine.nativeObject, buffer, buffer.remaining(), options.srgb))

    /**
     * Returns a float array describing the spherical harmonics bands in the specified KTX file.
     *
     * This function assumes that the buffer represents a KTX file that contains a cubemap texture
     * along with valid KTX metadata to create an IndirectLight object.
     *
     * @param buffer Buffer containing the data of a KTX file
     */
    fun getSphericalHarmonics(buffer: Buffer): FloatArray {
        // Twenty-seven floats hold nine float3 values: 9 × 3 = 27.
        val sphericalHarmonicsFloat3 = FloatBuffer.allocate(27)
        // Only the bytes from the buffer's position up to its limit are counted, so set the
        // position and limit before calling.
        nGetSphericalHarmonics(buffer, buffer.remaining(), sphericalHarmonicsFloat3)
        // allocate() gives a heap buffer, so array() returns its backing array and the values the
        // native call wrote.
        return sphericalHarmonicsFloat3.array()
    }

    // Native functions

    private external fun nCreateIndirectLight(nativeEngine: Long, buffer: Buffer, remaining: Int,
            srgb: Boolean): Long

    /**
     * The returned Long is a native handle that the Skybox wrapper takes over. The same holds for
     * the other create functions.
     */
    private external fun nCreateSkybox(nativeEngine: Long, buffer: Buffer, remaining: Int,
            srgb: Boolean): Long

    /**
     * The srgb flag picks whether the texture is treated as sRGB or as linear data.
     */
    private external fun nCreateTexture(nativeEngine: Long, buffer: Buffer, remaining: Int,
            srgb: Boolean): Long

    /**
     * outBuffer must have room for the 27 floats that getSphericalHarmonics allocates.
     */
    private external fun nGetSphericalHarmonics(buffer: Buffer, remaining: Int, outBuffer: Buffer)
}
