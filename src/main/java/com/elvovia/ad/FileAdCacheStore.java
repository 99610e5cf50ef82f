/*
 * Persists the ad config and ad responses as files under a fixed subdirectory, each written
 * through saveWithSuccessMarker so that a data file counts only once its empty "_SUCCESS" marker
 * exists. Reads go through readFile, which deletes any data file that lacks its marker. The load
 * methods also delete entries they cannot read or parse. Config files are named by timestamp, and
 * loadAdConfig keeps only the newest readable one, deleting older ones as it goes. Responses are
 * stored one file per ad tag id.
 */
package com.elvovia.ad;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.AdConfig;
import com.elvovia.ad.internal.AdParser;
import com.elvovia.ad.internal.ErrorCode;
import com.elvovia.ad.internal.ErrorInfo;
import com.elvovia.ad.internal.ad.AdAction;
import com.elvovia.ad.internal.ad.AdKey;
import com.elvovia.ad.internal.ad.AdResponse;
import com.elvovia.ad.internal.ad.SendBeaconAction;
import com.elvovia.ad.internal.exception.ParseException;
import com.elvovia.ad.internal.media_config.MediaConfig;
import com.elvovia.ad.internal.media_config.MediaConfigItem;
import com.elvovia.ad.internal.util.Pair;
import com.elvovia.ad.internal.util.Result;
import com.elvovia.ad.internal.util.VoidResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the ad config and ad responses as files in a "com.elvovia.ad" subdirectory. Each data
 * file is paired with a "_SUCCESS" marker file that is written after it. A data file without its
 * marker counts as incomplete and is deleted when read.
 */
public class FileAdCacheStore implements AdCacheStore {

    @NonNull
    public final File baseDir;

    public FileAdCacheStore(@NonNull File baseDir) {
        // All files live in this fixed child of the given directory, which writeFile creates on
        // first write.
        this.baseDir = new File(baseDir, "com.elvovia.ad");
    }

    @NonNull
    public final File getFile(@NonNull String fileName) {
        return new File(this.baseDir, fileName);
    }

    /**
     * The timestamp is written in decimal between a fixed prefix and suffix, so 1234 gives
     * "adcfg-1234.json"; loadAdConfig strips the same prefix and suffix to recover the number.
     */
    public static String getConfigFileName(long timestampMS) {
        return "adcfg-" + Long.toString(timestampMS) + ".json";
    }

    @NonNull
    @Override
    public Result<Pair<Long, AdConfig>> loadAdConfig(@NonNull final AdParser parser) {
        // Starts from timestamp 0 and a default config with empty maps; this pair is returned when
        // no config file has a timestamp above zero.
        Long currentTimestampMS = 0L;
        AdConfig currentConfig = new AdConfig(
                new HashMap<AdKey, Long>(),
                new HashMap<String, List<SendBeaconAction>>(),
                new MediaConfig(
                        "{\"ds\":[],\"sn\":false,\"rmcl\":false}",
                        new ArrayList<MediaConfigItem>(),
                        false, null, null, false,
                        250000, 1800000L, false
                )
        );

        // 古いAdConfigファイルを削除する
        String[] fileNames = baseDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("adcfg-") && name.endsWith(".json");
            }
        });
        if (fileNames == null) {
            fileNames = new String[0];
        }

        // Any matching file name whose middle is not a valid long makes the whole load fail here,
        // before any file is read or deleted.
        Result<List<Long>> oldTimestampsResult = Result.success(new ArrayList<Long>());
        for (String fileName : fileNames) {
            String date = fileName.replace("adcfg-", "");
            date = date.replace(".json", "");

            Result<Long> localResult;
            try {
                localResult = Result.success(Long.parseLong(date));
            } catch (NumberFormatException e) {
                localResult = Result.failure(new ErrorInfo(ErrorCode.AD_CONFIG_PARSE_TIMESTAMP_EXCEPTION, "failed to parse timestamp in filename", e));
            }

            if (!localResult.isSuccess) {
                oldTimestampsResult = Result.failure(localResult.error);
                break;
            }
            oldTimestampsResult.value.add(localResult.value);
        }
        if (!oldTimestampsResult.isSuccess) {
            return Result.failure(oldTimestampsResult.error);
        }

        List<Long> oldTimestamps = oldTimestampsResult.value;

        // Files come in directory order, so each timestamp is compared with the newest one
        // accepted so far. With files 200 and 300 in that order, 200 is parsed and becomes
        // current, then 300 is parsed, the files for 200 are deleted and 300 becomes current. In
        // the order 300, 200, the files for 200 are deleted at once as not newer.
        for (Long oldTimestamp : oldTimestamps) {
            if (oldTimestamp <= currentTimestampMS) {
                this.deleteFiles(getConfigFileName(oldTimestamp));
            } else {
                // A file without its marker, or one that cannot be read, is removed and fails the
                // whole load, leaving timestamps not yet visited in place.
                Result<byte[]> configResult = this.readFile(getConfigFileName(oldTimestamp));
                if (!configResult.isSuccess) {
                    this.deleteFiles(getConfigFileName(oldTimestamp));
                    return Result.failure(configResult.error);
                }

                byte[] asset = configResult.value;
                String configContent = new String(asset);

                try {
                    JSONObject configJson = new JSONObject(configContent);
                    // Of the parsed "cc" actions only SET_NEXT_PLAYABLE_TIMESTAMP_MS ones are
                    // kept, as a map from ad key to timestamp; a later action for the same key
                    // overwrites an earlier one.
                    List<AdAction> adActions = parser.parseAdActions(configJson.getJSONArray("cc"));
                    Map<AdKey, Long> nextPlayableTimestampMS = new HashMap<>();
                    for (AdAction adAction : adActions) {
                        if (adAction.type == AdAction.Type.SET_NEXT_PLAYABLE_TIMESTAMP_MS) {
                            nextPlayableTimestampMS.put(adAction.key, adAction.value);
                        }
                    }
                    Map<String, List<SendBeaconAction>> sendBeaconActions = parser.parseSendBeaconActions(configJson.getJSONArray("ss"));
                    MediaConfig adMediaConfig = parser.parseMediaConfig(configJson.getJSONObject("mcfg"));

                    currentConfig = new AdConfig(nextPlayableTimestampMS, sendBeaconActions, adMediaConfig);
                } catch (ParseException e) {
                    return Result.failure(new ErrorInfo(e.errorCode, e));
                } catch (JSONException e) {
                    return Result.failure(new ErrorInfo(ErrorCode.AD_CONFIG_DESERIALIZE_EXCEPTION, "failed to deserialize AdConfig", e));
                }
                // The previously accepted file is deleted only after the newer one parses, so a
                // parse error returns before the last good config is removed. On the first
                // accepted file this targets timestamp 0.
                this.deleteFiles(getConfigFileName(currentTimestampMS));
                currentTimestampMS = oldTimestamp;
            }
        }

        return Result.success(new Pair<>(currentTimestampMS, currentConfig));
    }

    @NonNull
    @Override
    public Result<List<AdResponse>> loadAdResponses(@NonNull final AdParser parser) {
        List<AdResponse> adResponses = new ArrayList<>();
        // Only names ending in "response.json" are read; the "_SUCCESS" marker files do not match.
        File[] files = this.baseDir.listFiles();
        if (files == null) {
            files = new File[0];
        }
        for (File file: files) {
            String fileName = file.getName();
            if (!fileName.endsWith("response.json")) {
                // レスポンスファイル以外は無視
                continue;
            }

            // An unreadable or unparsable response is deleted and skipped, so this method returns
            // success even when every file is dropped.
            Result<byte[]> responseJsonResult = this.readFile(fileName);
            if (!responseJsonResult.isSuccess) {
                // 後続処理は継続
                this.deleteFiles(fileName);
            } else {
                byte[] responseJson = responseJsonResult.value;
                try {
                    AdResponse adResponse = parser.parseAdResponse(new String(responseJson));
                    adResponses.add(adResponse);
                } catch (JSONException | ParseException e) {
                    this.deleteFiles(fileName);
                }
            }
        }
        return Result.success(adResponses);
    }

    @NonNull
    @Override
    public VoidResult saveAdConfig(@NonNull final AdConfig adConfig, final long timestampMS) {
        // jsonに変換
        Result<String> serializeResult = adConfig.serialize();
        if (!serializeResult.isSuccess) {
            return VoidResult.failure(serializeResult.error);
        }
        String content = serializeResult.value;
        // timestampをキーにして保存
        String fileName = getConfigFileName(timestampMS);
        // The timestamp given here becomes the key that loadAdConfig compares and that
        // removeAdConfig deletes by.
        VoidResult saveResult = this.saveWithSuccessMarker(content.getBytes(), fileName);
        if (!saveResult.isSuccess) {
            return saveResult;
        }

        return VoidResult.success();
    }

    @NonNull
    @Override
    public VoidResult saveAdResponse(@NonNull final AdResponse adResponse) {
        String adTagId = adResponse.adTagId;
        byte[] responseJson = adResponse.json.getBytes();
        // Saving again for the same tag id truncates and replaces the earlier response file.
        String fileName = adTagId + ".response.json";

        return this.saveWithSuccessMarker(responseJson, fileName);
    }

    /**
     * 広告IDまたはtimestampを指定してそれに関するファイルを削除
     */
    @Override
    public void removeAdResponse(@NonNull AdResponse adResponse) {
        String adTagId = adResponse.adTagId;
        String fileName = adTagId + ".response.json";
        this.deleteFiles(fileName);
    }

    @Override
    public void removeAdConfig(final long timestampMS) {
        this.deleteFiles(getConfigFileName(timestampMS));
    }

    /**
     * The marker is deleted before the data, so if the second delete does not happen the data file
     * is left without a marker and readFile discards it later. Files that do not exist are passed
     * over, since File.delete then just returns false.
     */
    public final void deleteFiles(final @NonNull String fileName) {
        this.getFile(fileName + "_SUCCESS").delete();
        this.getFile(fileName).delete();
    }

    /**
     * Creates the subdirectory when missing, then creates or truncates the file and makes it
     * readable by all. It flushes and syncs before closing, so the bytes are on disk before any
     * marker is written.
     */
    public final VoidResult writeFile(final byte[] content, final @NonNull String fileName) {
        // save content to file
        FileOutputStream adDataWriter = null;
        try {
            File file = this.getFile(fileName);
            this.baseDir.mkdirs();
            adDataWriter = new FileOutputStream(file);
            adDataWriter.write(content);
            // setReadable(true, false) grants read permission to every user, not only the owner;
            // when it fails, the finally block still closes the stream before the failure is
            // returned.
            boolean readable = file.setReadable(true, false);
            if (!readable) {
                return VoidResult.failure(ErrorCode.STORAGE_ERROR);
            }
            adDataWriter.flush();
            // Syncing the descriptor pushes the bytes to the storage device before
            // saveWithSuccessMarker goes on to write the marker.
            adDataWriter.getFD().sync();
        } catch (IOException e) {
            return VoidResult.failure(new ErrorInfo(ErrorCode.STORAGE_ERROR, e));
        } finally {
            if (adDataWriter != null) {
                try {
                    adDataWriter.close();
                } catch (IOException e) {
                    return VoidResult.failure(new ErrorInfo(ErrorCode.STORAGE_ERROR, e));
                }
            }
        }

        return VoidResult.success();
    }

    /**
     * The data file must be fully written before its marker; if the process stops between the two
     * steps, data is left with no marker, which readFile treats as incomplete and deletes.
     */
    public VoidResult saveWithSuccessMarker(final byte[] content, final @NonNull String fileName) {
        // save content to file
        VoidResult result = this.writeFile(content, fileName);
        if (!result.isSuccess) {
            // file is broken
            this.deleteFiles(fileName);
            return result;
        }

        result = this.writeFile(new byte[]{}, fileName + "_SUCCESS");
        // If the marker cannot be written, the already written data is removed as well, so no
        // half-saved entry remains.
        if (!result.isSuccess) {
            // file is broken
            this.deleteFiles(fileName);
            return result;
        }

        return VoidResult.success();
    }

    public final boolean hasCompleteFile(@NonNull String fileName) {
        return this.getFile(fileName + "_SUCCESS").exists() && this.getFile(fileName).exists();
    }

    public final Result<byte[]> readFile(final @NonNull String fileName) {
        // check success marker file
        if (!this.hasCompleteFile(fileName)) {
            // Deleting here also clears a lone marker or a lone data file, so a later save starts
            // from nothing.
            this.deleteFiles(fileName);
            return Result.failure(ErrorCode.STORAGE_ERROR);
        }
        FileInputStream adDataReader = null;
        try {
            File f = this.getFile(fileName);
            adDataReader = new FileInputStream(f);
            // The buffer is sized from the file channel's size at the moment of opening.
            byte[] buf = new byte[(int)adDataReader.getChannel().size()];
            adDataReader.read(buf);
            return Result.success(buf);
        } catch (IOException e) {
            return Result.failure(new ErrorInfo(ErrorCode.STORAGE_ERROR, e));
        } finally {
            if (adDataReader != null) {
                try {
                    adDataReader.close();
                } catch (IOException e) {
                    return Result.failure(new ErrorInfo(ErrorCode.STORAGE_ERROR, e));
                }
            }
        }
    }

}
