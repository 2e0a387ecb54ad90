/*
 * Serialises a batch of ad candidates and an opaque byte payload into one little-endian buffer,
 * giving each candidate a name scoped to the session. State carries across calls. Names continue
 * from candidateOffset, while encodedByName and candidateIdentity map names to candidates and
 * back, so one instance never encodes the same object twice. Any rejected input returns null and
 * leaves that state as it was.
 */
package com.tapsdk.tapad.group;

import com.tapsdk.tapad.group.ads.AdEntity;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public final class CandidateBatchEncoder {
    /**
     * Upper bound for the whole buffer, header included; nativeIr alone is checked against it
     * first.
     */
    private static final int MAX_BATCH_BYTES = 1056000;

    public final long sessionId;
    public final LinkedHashMap<String, AdEntity> encodedByName = new LinkedHashMap<>();
    public final IdentityHashMap<AdEntity, String> candidateIdentity = new IdentityHashMap<>();
    /**
     * Index for the next candidate name; this counter and candidateCount grow only by the size of
     * each successful batch.
     */
    public int candidateOffset;
    public int candidateCount;

    public CandidateBatchEncoder(long sessionId) {
        this.sessionId = sessionId;
    }

    public final byte[] encodeBatch(int batchId, List<AdEntity> candidates, byte[] nativeIr) {
        if (sessionId == 0L || batchId <= 0 || candidates.isEmpty()) {
            return null;
        }
        // Caps candidates across all batches at 1024; for example, with 1000 already encoded, a
        // batch of 25 is rejected.
        if (candidateCount + candidates.size() > 1024) {
            return null;
        }
        if (nativeIr.length > MAX_BATCH_BYTES) {
            return null;
        }
        List<String> names = new ArrayList<>(candidates.size());
        long payloadBytes = 0L;
        IdentityHashMap<AdEntity, Boolean> batchIdentity = new IdentityHashMap<>();
        for (int i = 0; i < candidates.size(); i++) {
            AdEntity candidate = candidates.get(i);
            // Rejects null, any object from an earlier batch, or the same object twice in this
            // batch; the identity maps compare by reference, so equal but distinct objects pass.
            if (candidate == null || candidateIdentity.containsKey(candidate) ||
                batchIdentity.put(candidate, Boolean.TRUE) != null) {
                return null;
            }
            // For example, session 0x1f with index 2 gives candidate-000000000000001f-0002, which
            // is 31 ASCII bytes plus a 4-byte length prefix.
            String name = String.format(Locale.US, "candidate-%016x-%04x", sessionId, candidateOffset + i);
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            names.add(name);
            payloadBytes += 4L + nameBytes.length;
        }
        // 32 is the fixed header: 4 magic bytes, two shorts, an 8-byte session id, a 4-byte batch
        // id, two shorts, then two 4-byte lengths.
        long totalBytes = 32L + payloadBytes + nativeIr.length;
        if (totalBytes > MAX_BATCH_BYTES || totalBytes > Integer.MAX_VALUE) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate((int) totalBytes).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte) 'D').put((byte) 'R').put((byte) 'C').put((byte) 'I');
        buffer.putShort((short) 1);
        // This header short is 1 only when nativeIr is non-empty.
        buffer.putShort((short) (nativeIr.length == 0 ? 0 : 1));
        buffer.putLong(sessionId);
        buffer.putInt(batchId);
        buffer.putShort((short) names.size());
        buffer.putShort((short) 0);
        buffer.putInt((int) payloadBytes);
        buffer.putInt(nativeIr.length);
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            AdEntity candidate = candidates.get(i);
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            buffer.putShort((short) nameBytes.length);
            buffer.putShort((short) 0);
            buffer.put(nameBytes);
            encodedByName.put(name, candidate);
            // The maps are filled only after every check has passed, so a rejected batch adds no
            // entries.
            candidateIdentity.put(candidate, name);
        }
        buffer.put(nativeIr);
        candidateOffset += names.size();
        candidateCount += names.size();
        return buffer.array();
    }

}
