/*
 * Persists the B cookie value with its advertising IDs and device ID source, the AO cookie, a
 * domain list and account identifiers in app-private text files, one field per line after a
 * version line. Write methods queue a task on the actor that builds the text and replaces the
 * whole file. Read methods parse the same line positions back and hand the values to
 * InternalCallback listeners, except getCachedCookieData, which returns them directly. That method
 * runs on a deferred queue that the constructor resumes only after loading the disable-TelveVel
 * setting, and merges every file with the privacy consent record into one CookieData.
 */
package com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl;

import android.content.Context;
import android.os.ConditionVariable;
import android.util.Log;

import com.quatador.mobile.privacy.PrivacyTrapsManager;
import com.yahoo.actorkit.Actor;
import com.yahoo.actorkit.QueueBase;
import com.yahoo.data.bcookieprovider.BCookieProvider;
import com.yahoo.data.bcookieprovider.CookieData;
import com.yahoo.data.bcookieprovider.internal.Constants;
import com.yahoo.data.bcookieprovider.internal.InternalCallback;
import com.yahoo.data.bcookieprovider.util.Utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * TelveVel Cache Implementation.
 *
 * The first line of each cache file is the version of its structure.
 * In the TelveVel cache file it is followed by the TelveVel value and the advertising ID;
 * the fifth line holds the device ID source.
 */
public class DiskCache extends Actor {

  /**
   * Cache file name to store b cookie.
   */
  public static final String CACHE_FILE_TELVEVEL_NAME = "com.yahoo.data.bcookieprovider.diskcache_file.telvevel";
  /**
   * Cache file name to store domain names.
   */
  public static final String CACHE_FILE_DOMAINS_NAME = "com.yahoo.data.bcookieprovider.diskcache_file.domains";
  /**
   * Cache file name to store AOCookie.
   */
  public static final String CACHE_FILE_AOCOOKIE_NAME = "com.yahoo.data.bcookieprovider.diskcache_file.aocookie";
  /**
   * Holds version "1", then the account ID, the ESID and the default Yid, one per line; see
   * prepareContentsToWrite.
   */
  public static final String CACHE_FILE_ACCOUNT_IDENTIFIERS = "com.yahoo.data.bcookieprovider.diskcache_file.account_identifiers";
  private static final String TAG = "BCookieProvider";
  /**
   * Writers end every field with the platform separator; BufferedReader.readLine accepts "\n",
   * "\r" or "\r\n", so the files read back on any platform.
   */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");
  public Context context;
  /**
   * Read from app config by the constructor task; when true, getCachedCookieData swaps the cached
   * B value for a fixed value that carries the expired max age.
   */
  public boolean telveVelDisabled = false;
  /**
   * Supplies the reader only for the account identifiers file; the other readers are built
   * directly over an InputStreamReader in UTF-8.
   */
  public final BufferedReaderWrapper bufferedReaderWrapper;
  /**
   * Queue that getCachedCookieData runs on, resumed only once telveVelDisabled has been loaded.
   */
  public Actor.DeferredQueue deferredQueue;

  /**
   * Creates the actor and its deferred queue, then loads the disable flag in an actor task instead
   * of reading it inline.
   */
  public DiskCache(QueueBase queueBase, Context context, BufferedReaderWrapper bufferedReaderWrapper) {
    super("DiskCache Actor", queueBase);
    final ConditionVariable conditionVariable = new ConditionVariable();
    this.context = context;
    this.bufferedReaderWrapper = bufferedReaderWrapper;
    // The queue must exist before the task below can call resume on it.
    deferredQueue = createDeferredQueue("DiskCache deferred queue");
    runAsync(new Runnable() {
      @Override
      public void run() {
        // This runs on the actor, not in the constructor, so telveVelDisabled stays false until the
        // task has run.
        telveVelDisabled = Utils.getDisableTelveVelConfig(context, "disableTelveVel");
        // Resuming only after the flag is set means work queued on the deferred queue, such as
        // getCachedCookieData, sees the loaded setting.
        deferredQueue.resume();
      }
    });
  }

  /**
   * Write content to specified file ( cache file )
   */
  public static void writeCacheFile(DiskCache cache, String fileName, String content) {
    // Null or empty content writes nothing, so the earlier file stays on disk unchanged.
    if (!Utils.isEmpty(content)) {
      FileOutputStream fout = null;
      try {
        // MODE_PRIVATE replaces any earlier contents rather than appending, and keeps the file
        // private to the app; a failure to open or write is swallowed.
        fout = cache.context.openFileOutput(fileName, Context.MODE_PRIVATE);
        // UTF-8 matches the charset every reader in this class decodes with.
        byte[] bytes = content.getBytes("UTF-8");
        fout.write(bytes);
      } catch (RuntimeException e) {
        // ignore
      } catch (Exception e) {
        // ignore
      } finally {
        if (fout != null) {
          try {
            fout.close();
          } catch (IOException e) {
            // ignore
          }
        }
      }
    }
  }

  /**
   * Returns the non-empty lines of the domains file as a set, so repeated names collapse into one
   * entry. A missing or unreadable file is logged and yields an empty set, never null.
   * getCachedCookieData calls this to scope the OOC cookies, and getCachedDomains calls it to
   * answer its callback.
   */
  public static HashSet<String> readDomains(DiskCache cache) {
    HashSet<String> domainsList = new HashSet<>();
    FileInputStream fin = null;
    BufferedReader in = null;

    try {
      fin = cache.context.openFileInput(CACHE_FILE_DOMAINS_NAME);

      in = new BufferedReader(new InputStreamReader(fin, "UTF-8"));

      while (in.ready()) {
        String line = in.readLine();

        // Blank lines are dropped, so a trailing separator or an empty entry adds nothing.
        if (!Utils.isEmpty(line)) {
          domainsList.add(line);
        }
      }
    } catch (RuntimeException e) {
      Logger.e(TAG, "Retrieving domains encountered an exception : " + e.toString());
    } catch (Exception e) {
      Logger.e(TAG, "Retrieving domains encountered an exception : " + e.toString());
    } finally {
      if (fin != null) {
        try {
          fin.close();
        } catch (Exception e) {
          Logger.e(TAG, "Closing domains file encountered an exception : " + e.toString());
        }
      }

      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
          Logger.e(TAG, "Closing domain file encountered an exception : " + e.toString());
        }
      }
    }

    return domainsList;
  }

  /**
   * Writes the B cookie file in the version-4 layout. Each field takes exactly one line, and an
   * absent value leaves it empty, so positions stay fixed. getCachedCookieData and getTelveVelData
   * read the lines back in this order: version, B value, advertising ID, its date, source number,
   * Amazon ID, its date, Amazon fallback source, then Yahoo fallback source.
   */
  public void CacheTelveVelWithAdvertiserID(final String telvevelValue,
                                           final String advertisingID,
                                           final String amazonAdvertisingID,
                                           final String advertisingIDDate,
                                           final String yahooFallbackDeviceSource,
                                           final int telvevelSource,
                                           final String amazonAdvertisingIDDate,
                                           final String amazonFallbackDeviceSource) {
    // Runs on the actor; the caller returns before the file is written.
    runAsync(new Runnable() {
      @Override
      public void run() {
        StringBuilder builder = new StringBuilder();
        // The version line tells readers that six more fields follow the source number.
        builder.append("4").append(DiskCache.LINE_SEPARATOR);
        if (telvevelValue != null) {
          builder.append(telvevelValue);
        }
        builder.append(DiskCache.LINE_SEPARATOR);
        if (advertisingID != null) {
          builder.append(advertisingID);
        }
        builder.append(DiskCache.LINE_SEPARATOR);
        if (advertisingIDDate != null) {
          builder.append(advertisingIDDate);
        }
        builder.append(DiskCache.LINE_SEPARATOR);
        // A zero source is written as an empty line. On read, parseInt fails on it, leaving
        // bSource at -1 in getCachedCookieData and setting it to 0 in getTelveVelData.
        if (telvevelSource != 0) {
          builder.append(telvevelSource);
        }
        builder.append(DiskCache.LINE_SEPARATOR);
        if (amazonAdvertisingID != null) {
          builder.append(amazonAdvertisingID);
        }
        builder.append(DiskCache.LINE_SEPARATOR);
        if (amazonAdvertisingIDDate != null) {
          builder.append(amazonAdvertisingIDDate);
        }
        builder.append(DiskCache.LINE_SEPARATOR);
        if (amazonFallbackDeviceSource != null) {
          builder.append(amazonFallbackDeviceSource);
        }
        builder.append(DiskCache.LINE_SEPARATOR);
        if (yahooFallbackDeviceSource != null) {
          builder.append(yahooFallbackDeviceSource);
        }
        builder.append(DiskCache.LINE_SEPARATOR);

        String contents = builder.toString();
        writeCacheFile(DiskCache.this, CACHE_FILE_TELVEVEL_NAME, contents);
        Logger.e(TAG, "Cache telvevel data : " + contents);
      }
    });
  }

  /**
   * Writes version "3" and four lines. getCachedCookieData reads them back by position: the second
   * line becomes the AO value, and the next three are parsed as aoCookieFlag, aoCookieSecondFlag
   * and valid.
   */
  public void cacheAOCookie(final String userHash,
                            final String negotiationHash,
                            final String cookieJson,
                            final String userCountry) {
    runAsync(new Runnable() {
      @Override
      public void run() {
        StringBuilder builder = new StringBuilder();
        // Only version "3" is parsed by getCachedCookieData; any other version leaves the AO value
        // empty and all three flags null.
        builder.append("3").append(DiskCache.LINE_SEPARATOR);
        if (userHash != null) {
          builder.append(userHash);
        }
        builder.append(DiskCache.LINE_SEPARATOR);
        if (negotiationHash != null) {
          builder.append(negotiationHash);
        }
        builder.append(DiskCache.LINE_SEPARATOR);
        if (cookieJson != null) {
          builder.append(cookieJson);
        }
        builder.append(DiskCache.LINE_SEPARATOR);
        if (userCountry != null) {
          builder.append(userCountry);
        }
        builder.append(DiskCache.LINE_SEPARATOR);

        String contents = builder.toString();
        writeCacheFile(DiskCache.this, CACHE_FILE_AOCOOKIE_NAME, contents);
        Logger.e(TAG, "Cache aocookie : " + contents);
      }
    });
  }

  /**
   * Replaces the account identifiers file on the actor with the text from prepareContentsToWrite.
   */
  public void cacheAccountIdentifers(final String accountId, final String accountEsid, final String defaultYid) {
    runAsync(new Runnable() {
      @Override
      public void run() {
        writeCacheFile(DiskCache.this, CACHE_FILE_ACCOUNT_IDENTIFIERS, prepareContentsToWrite(accountId, accountEsid, defaultYid));
      }
    });
  }

  /**
   * Builds version "1" and three lines; a null ID becomes an empty line. With all three null the
   * result is "1" followed by four separators, which is not empty, so writeCacheFile still
   * rewrites the file.
   */
  public String prepareContentsToWrite(String accountId, String accountEsid, String defaultYid) {
    StringBuilder builder = new StringBuilder();
    builder.append("1").append(DiskCache.LINE_SEPARATOR);
    if (accountId != null) {
      builder.append(accountId);
    } else {
      builder.append("");
    }
    builder.append(DiskCache.LINE_SEPARATOR);
    if (accountEsid != null) {
      builder.append(accountEsid);
    } else {
      builder.append("");
    }
    builder.append(DiskCache.LINE_SEPARATOR);
    if (defaultYid != null) {
      builder.append(defaultYid);
    } else {
      builder.append("");
    }
    builder.append(DiskCache.LINE_SEPARATOR);
    return builder.toString();
  }

  /**
   * A null or empty set queues no task and leaves the old domains file in place.
   */
  public void cacheDomainNames(final HashSet<String> setDomains) {
    if (setDomains != null && setDomains.size() != 0) {
      runAsync(new Runnable() {
        @Override
        public void run() {
          StringBuilder builder = new StringBuilder();
          Iterator<String> domain = setDomains.iterator();

          while (domain.hasNext()) {
            String domainName = domain.next();

            // Empty names are skipped; if every name is empty the content is "", and
            // writeCacheFile then keeps the old file.
            if (!Utils.isEmpty(domainName)) {
              builder.append(new StringBuilder().append(domainName).append(LINE_SEPARATOR).toString());
            }
          }

          String contents = builder.toString();
          writeCacheFile(DiskCache.this, CACHE_FILE_DOMAINS_NAME, contents);
          Logger.e(TAG, "Cache domains : " + contents);
        }
      });
    }
  }

  /**
   * Blocks the caller until the deferred queue has run the task, then returns the merged
   * CookieData. It reads the B file, the AO file, the domains file and the account identifiers
   * file in turn. Each read failure is logged and leaves that part at its default.
   */
  public CookieData getCachedCookieData() {
    // One-element array lets the anonymous Runnable pass its result out, since a captured local
    // must be effectively final.
    final CookieData[] ret = new CookieData[1];
    deferredQueue.runSync(new Runnable() {
      @Override
      public void run() {
        com.quatador.mobile.privacy.IPrivacyTrapsManager privacyTrapsManager = PrivacyTrapsManager.with(context);
        java.util.Map<String, String> consentRecord = privacyTrapsManager.getConsentRecord();

        // Construct OOC cookie string
        String oocCookieStr = PrivacyCookie.constructOOCCookie(consentRecord);
        // The OOC cookies are built from the consent-derived string and the cached domain set from
        // readDomains.
        List<HttpCookie> oocCookies = PrivacyCookie.constructOOCCookies(oocCookieStr, readDomains(DiskCache.this));

        // Defaults stand whenever the file is missing or ends early; the three Booleans stay null
        // unless a version "3" AO file is read.
        String b = "";
        int bSource = -1;
        String bSourceName = "";
        String aoValue = "";
        Boolean valid = null;
        Boolean aoCookieFlag = null;
        Boolean aoCookieSecondFlag = null;
        String advertisingID = "";
        String advertisingIdDate = "";
        String amazonAdvertisingID = "";
        String amazonAdvertisingIdDate = "";
        String amazonFallbackDeviceIdSourceName = "";

        FileInputStream fin = null;
        BufferedReader in = null;

        try {
          fin = context.openFileInput(CACHE_FILE_TELVEVEL_NAME);
          in = new BufferedReader(new InputStreamReader(fin, "UTF-8"));
          String version = in.readLine();

          // An unknown version is only logged; parsing continues with the version-1 positions.
          if (!"1".equals(version) && !"2".equals(version) && !"3".equals(version) && !"4".equals(version)) {
            Logger.e(TAG, "B Cookie file's version is not equal to 1 or 2");
          }

          b = in.readLine();
          advertisingID = in.readLine();
          advertisingIdDate = in.readLine();
          try {
            // The fifth line is the numeric source. An empty line, a missing line (readLine
            // returns null) or text throws NumberFormatException, which leaves bSource at -1 and
            // the name empty.
            bSource = Integer.parseInt(in.readLine());
            // Source 7 has no fixed name here; its name comes from the ninth line of a version 4
            // file.
            bSourceName = bSource != 7 ? getDeviceIdSourceName(DiskCache.this, bSource) : "";
          } catch (NumberFormatException e) {
            Logger.e(TAG, "Retrieving telvevelSource encountered an exception : " + e.toString());
            bSourceName = "";
          }

          // Version 2 adds the Amazon ID, version 3 adds its date and the Amazon fallback source,
          // and version 4 adds the source name after those.
          if ("4".equals(version)) {
            amazonAdvertisingID = in.readLine();
            amazonAdvertisingIdDate = in.readLine();
            amazonFallbackDeviceIdSourceName = in.readLine();
            // version 4 stores the source name on its last line
            bSourceName = in.readLine();
          } else if ("3".equals(version)) {
            amazonAdvertisingID = in.readLine();
            amazonAdvertisingIdDate = in.readLine();
            amazonFallbackDeviceIdSourceName = in.readLine();
          } else if ("2".equals(version)) {
            amazonAdvertisingID = in.readLine();
          }
        } catch (RuntimeException e) {
          Logger.e(TAG, "Retrieving b cookie encountered an exception : " + e.toString());
        } catch (Exception e) {
          Logger.e(TAG, "Retrieving b cookie encountered an exception : " + e.toString());
        } finally {

          if (fin != null) {
            try {
              fin.close();
            } catch (Exception e) {
              Logger.e(TAG, "Closing b cookie file encountered an exception : " + e.toString());
            }
          }

          if (in != null) {
            try {
              in.close();
            } catch (Exception e) {
              Logger.e(TAG, "Closing b cookie file encountered an exception : " + e.toString());
            }
          }
        }

        // Reset so the finally block of the AO read cannot close the B file's streams a second
        // time.
        fin = null;
        in = null;

        try {
          fin = context.openFileInput(CACHE_FILE_AOCOOKIE_NAME);
          in = new BufferedReader(new InputStreamReader(fin, "UTF-8"));
          String version = in.readLine();

          if (!"1".equals(version) && !"2".equals(version) && !"3".equals(version) && !"4".equals(version)) {
            Logger.e(TAG, "AO Cookie file's version is not equal to 1 or 2 or 3");
          }

          // Boolean.parseBoolean is true only for "true", ignoring case; a null from a short file
          // gives false.
          if ("3".equals(version)) {
            aoValue = in.readLine();
            aoCookieFlag = Boolean.parseBoolean(in.readLine());
            aoCookieSecondFlag = Boolean.parseBoolean(in.readLine());
            valid = Boolean.parseBoolean(in.readLine());
          }
        } catch (RuntimeException e) {
          Logger.e(TAG, "Retrieving ao cookie encountered an exception : " + e.toString());
        } catch (Exception e) {
          Logger.e(TAG, "Retrieving ao cookie encountered an exception : " + e.toString());
        } finally {

          if (fin != null) {
            try {
              fin.close();
            } catch (Exception e) {
              Logger.e(TAG, "Closing ao cookie file encountered an exception : " + e.toString());
            }
          }

          if (in != null) {
            try {
              in.close();
            } catch (Exception e) {
              Logger.e(TAG, "Closing ao cookie file encountered an exception : " + e.toString());
            }
          }
        }

        HttpCookie telveVel = null;

        // With the feature disabled, the cached value is replaced by a fixed value with source 7
        // and the expired max age. Otherwise the cookie lives one year.
        if (TelveVel.validateTelveVelString(b)) {
          long maxAge = 0;
          if (telveVelDisabled) {
            maxAge = Constants.COOKIE_EXPIRED_SECONDS;
            b = "7eb1i0f3dl5i6";
            bSource = 7;
          } else {
            maxAge = Constants.ONE_YR_SECONDS;
            // source 7: resolve the actual source from the stored source name
            if (bSource == 7) {
              if (!Utils.isEmpty(bSourceName)) {
                // The stored name must match a DeviceIdSource constant, ignoring case; an unknown
                // name falls back to source -1. The numbers here must stay the same as those in
                // getDeviceIdSourceName.
                try {
                // For example, a version 4 file with source 7 and "advertiser_id" on its last line
                // upper-cases to ADVERTISER_ID and yields source 4.
                switch (BCookieProvider.DeviceIdSource.valueOf(bSourceName.toUpperCase())) {
                  case ADVERTISER_ID:
                    bSource = 4;
                    break;
                  case AMAZON_ADVERTISER_ID:
                    bSource = 6;
                    break;
                  case ANDROID_ID:
                    bSource = 2;
                    break;
                  case UUID:
                    bSource = 3;
                    break;
                  default:
                    bSource = -1;
                    break;
                }
                } catch (IllegalArgumentException e) {
                  Logger.e(TAG, "Unknown telvevel source name : " + bSourceName);
                  bSource = -1;
                }
              } else {
                bSource = -1;
              }
            }
          }

          telveVel = Utils.generateHTTPCookieObject("B", b, maxAge);
        }

        HttpCookie aoCookie = null;
        // The AO cookie is created only for a non-empty value and always carries the expired max
        // age.
        if (Utils.isEmpty(aoValue) == false) {
          aoCookie = Utils.generateHTTPCookieObject("AO", aoValue, Constants.COOKIE_EXPIRED_SECONDS);
        }

        CookieStore cookieStore;
        // A TelveVelCacheStore is built only when the AO, B and OOC cookies are all present.
        // Otherwise the result carries an empty in-memory store.
        if (aoCookie == null || telveVel == null || oocCookies == null){
          // The default store of a new CookieManager starts empty.
          cookieStore = new CookieManager().getCookieStore();
        } else {
          cookieStore = new TelveVelCacheStore(context, aoCookie, telveVel, oocCookies);

          // Each cookie is added with a null URI, which CookieStore.add accepts.
          cookieStore.add(null, aoCookie);
          cookieStore.add(null, telveVel);
          for (HttpCookie cookie : oocCookies) {
            cookieStore.add(null, cookie);
          }
        }

        String advertisingIDSHA = "";

        // The SHA-1 of the raw advertising ID is computed only when one was cached; otherwise the
        // hash stays empty.
        if (!Utils.isEmpty(advertisingID)) {
          advertisingIDSHA = Utils.toSHA1(advertisingID);
        }

        String accountGuid = "";
        String defaultYid = "";
        String accountEsid = "";
        // The list returned holds either no entries or three, in the order ID, ESID, default Yid.
        ArrayList<String> accountIdentifiers = getCachedAccountIdentifiersInternal();

        if (accountIdentifiers != null && accountIdentifiers.size() > 0) {
          int size = accountIdentifiers.size();

          if (size == 1) {
            accountGuid = accountIdentifiers.get(0);
            defaultYid = "";
            accountEsid = "";
          } else if (size == 2) {
            accountGuid = accountIdentifiers.get(0);
            accountEsid = accountIdentifiers.get(1);
            defaultYid = "";
          } else if (size == 3) {
            accountGuid = accountIdentifiers.get(0);
            accountEsid = accountIdentifiers.get(1);
            defaultYid = accountIdentifiers.get(2);
          } else {
            Logger.i(TAG, "AccountIdentifiers size is greater than 3.");
          }
        }

        // Both empty-string arguments and the null are passed as constants, not values read from
        // any cache file.
        ret[0] = new CookieData(telveVel, aoCookie, valid, "", aoCookieFlag, advertisingID,
          advertisingIDSHA, amazonAdvertisingID, amazonAdvertisingIdDate, amazonFallbackDeviceIdSourceName,
          advertisingIdDate, bSourceName, bSource, aoCookieSecondFlag, "", accountGuid, defaultYid, accountEsid, null,
          oocCookieStr, cookieStore);
      }
    });

    return ret[0];
  }

  /**
   * Get cached b cookie data ( cookie value, device id source and advertising id )
   */
  public void getTelveVelData(final InternalCallback.DiskCacheTelveVelStuffRetrivalCallback callback) {
    // Runs on the actor, not on the deferred queue, so it does not wait for the disable flag to
    // load. The callback gets status 0 even when the file is missing, with the values still at
    // their defaults.
    runAsync(new Runnable() {
      @Override
      public void run() {
        String b = "";
        String ad_id = "";
        String ad_id_date = "";
        // The default here is 0, and a failed parse also gives 0, whereas getCachedCookieData uses
        // -1 for both.
        int bSource = 0;
        String bSourceName = "";
        String version = "";
        String amazonAdvertisingID = "";

        FileInputStream fin = null;
        BufferedReader in = null;

        try {
          fin = context.openFileInput(CACHE_FILE_TELVEVEL_NAME);
          in = new BufferedReader(new InputStreamReader(fin, "UTF-8"));
          version = in.readLine();

          if (!"1".equals(version) && !"2".equals(version) && !"3".equals(version) && !"4".equals(version)) {
            Logger.e(TAG, "B Cookie file's version is not equal to 1 or 2");
          }

          b = in.readLine();
          ad_id = in.readLine();
          ad_id_date = in.readLine();
          try {
            bSource = Integer.parseInt(in.readLine());
            bSourceName = bSource != 7 ? getDeviceIdSourceName(DiskCache.this, bSource) : "";
          } catch (NumberFormatException e) {
            bSource = 0;
            bSourceName = "";
          }

          if ("4".equals(version)) {
            amazonAdvertisingID = in.readLine();
            // Skips the Amazon ID date and the Amazon fallback source so the next read lands on
            // the version 4 source name.
            in.readLine();
            in.readLine();
            bSourceName = in.readLine();
          } else if ("3".equals(version)) {
            amazonAdvertisingID = in.readLine();
            in.readLine();
            in.readLine();
          } else if ("2".equals(version)) {
            amazonAdvertisingID = in.readLine();
          }

        } catch (RuntimeException e) {
          Logger.e(TAG, "Retrieving b cookie encountered an exception : " + e.toString());
        } catch (Exception e) {
          Logger.e(TAG, "Retrieving b cookie encountered an exception : " + e.toString());
        } finally {

          if (fin != null) {
            try {
              fin.close();
            } catch (Exception e) {
              Logger.e(TAG, "Closing b cookie file encountered an exception : " + e.toString());
            }
          }

          if (in != null) {
            try {
              in.close();
            } catch (Exception e) {
              Logger.e(TAG, "Closing b cookie file encountered an exception : " + e.toString());
            }
          }
        }

        callback.onCompleted(0, b, bSource, ad_id_date, bSourceName, ad_id, amazonAdvertisingID);
      }
    });
  }

  /**
   * Reads the domains on the actor and passes the set to the callback with status 0; a missing
   * file gives an empty set.
   */
  public void getCachedDomains(final InternalCallback.DomainsCacheRetrivalCallback callback) {
    runAsync(new Runnable() {
      @Override
      public void run() {
        HashSet<String> domains = readDomains(DiskCache.this);
        callback.onCompleted(0, domains);
      }
    });
  }

  /**
   * Maps the three cached entries to account ID, ESID and default Yid. A missing file gives empty
   * strings, and the callback receives status 0 in every case.
   */
  public void getCachedAccountIdentifiers(final InternalCallback.DiskCacheAccountIdentifiersRetrivalCallback callback) {
    runAsync(new Runnable() {
      @Override
      public void run() {
        ArrayList<String> accountIdentifiers = getCachedAccountIdentifiersInternal();
        String accountId = "";
        String accountEsid = "";
        String defaultYid = "";

        if (accountIdentifiers != null && accountIdentifiers.size() > 0) {
          int size = accountIdentifiers.size();

          if (size == 1) {
            accountId = accountIdentifiers.get(0);
            accountEsid = "";
            defaultYid = "";
          } else if (size == 2) {
            accountId = accountIdentifiers.get(0);
            accountEsid = accountIdentifiers.get(1);
            defaultYid = "";
          } else if (size == 3) {
            accountId = accountIdentifiers.get(0);
            accountEsid = accountIdentifiers.get(1);
            defaultYid = accountIdentifiers.get(2);
          } else {
            Logger.i(TAG, "AccountIdentifiers size is greater than 3.");
          }
        }

        Logger.d(TAG, "getCachedAccountIdentifiers: " + accountId + "\n" + accountEsid + "\n" + defaultYid);
        callback.onCompleted(0, accountId, accountEsid, defaultYid);
      }
    });
  }

  /**
   * Reads the version line and three values synchronously on the calling thread. Any exception
   * before the adds leaves the list empty. At end of file readLine returns null, so a short file
   * can put null entries into the list.
   */
  public ArrayList<String> getCachedAccountIdentifiersInternal() {
    String version;

    ArrayList<String> list = new ArrayList<>();
    FileInputStream fin = null;
    BufferedReader in = null;
    String id = "";
    String esid = "";
    String defaultYid = "";
    try {
      fin = context.openFileInput(CACHE_FILE_ACCOUNT_IDENTIFIERS);
      in = bufferedReaderWrapper.getBufferedReader(fin);
      version = in.readLine();

      // A version mismatch is only logged; the same three positions are still read.
      if (!"1".equals(version)) {
        Log.d(TAG, "Account Identifier File version mismatch");
      }

      id = in.readLine();
      esid = in.readLine();
      defaultYid = in.readLine();
      list.add(id);
      list.add(esid);
      list.add(defaultYid);
    } catch (Exception e) {
      // streams are closed below
    } finally {

      if (fin != null) {
        try {
          fin.close();
        } catch (Exception e) {
          Logger.e(TAG, "Closing Account Identifier file encountered an exception : " + e.toString());
        }
      }

      if (in != null) {
        try {
          in.close();
        } catch (Exception e) {
          Logger.e(TAG, "Closing Account Identifier file encountered an exception : " + e.toString());
        }
      }
    }
    return list;
  }

  /**
   * Maps a numeric source to a DeviceIdSource name: 2, 3, 4 and 6 have names, and any other
   * number, 7 included, gives "". getCachedCookieData maps names back to these same numbers for
   * source 7.
   */
  public static String getDeviceIdSourceName(DiskCache cache, int source) {
    String sourceName = "";

    switch (source) {
      case 2:
        sourceName = BCookieProvider.DeviceIdSource.ANDROID_ID.toString();
        break;
      case 3:
        sourceName = BCookieProvider.DeviceIdSource.UUID.toString();
        break;
      case 4:
        sourceName = BCookieProvider.DeviceIdSource.ADVERTISER_ID.toString();
        break;
      case 6:
        sourceName = BCookieProvider.DeviceIdSource.AMAZON_ADVERTISER_ID.toString();
        break;
    }

    return sourceName;
  }

}
