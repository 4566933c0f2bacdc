/*
 * Keeps one shared cloud profile and syncs it with the backend through EveSession. startOperation
 * stores an operation code and starts a ProfileTask thread, which calls create, refresh, setField,
 * updateLocal or mergeLocal and leaves the outcome in the static resultCode; callers poll done and
 * getResultCode. create must succeed first: it builds a local template, kept encoded in
 * encryptedProfile, whose keys and value types later filter incoming fields. refresh keeps the
 * latest remote profile encoded in profileData. handleResponse turns each backend response into
 * resultCode and, on success, cachedData.
 */
package com.solsatra.config;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.solsatra.config2.EveSession;
import com.solsatra.config2.ResponseData;

// The class has a singleton instance, use getInstance() to get the CloudProfile object
public class CloudProfile
{
    /**
     * Created lazily by getInstance; reset() drops it so the next getInstance builds a fresh
     * object with created false.
     */
    private static CloudProfile	instance	= null;
    /**
     * Set only after create's refresh succeeds; getField, setField and the ProfileTask delete,
     * update and merge paths return -28 while it is false.
     */
    public boolean				created		= false;
    /**
     * Latest remote profile as produced by encrypt; refresh empties it when a successful fetch
     * carries no data.
     */
    public String				profileData;
    /**
     * Encoded template from create; updateLocal and mergeLocal decode it to decide which keys and
     * value types incoming fields may use.
     */
    private String				encryptedProfile;
    /**
     * Body text kept by handleResponse from the last successful response, which refresh parses as
     * the profile JSON.
     */
    private static String		cachedData;
    private String				userId;
    /**
     * Passed to every Codec encrypt and decrypt call; nothing in this class assigns it.
     */
    String						key			= null;
    /**
     * Shared by all instances and written from the ProfileTask thread, so it holds the result of
     * whichever step finished last.
     */
    static int					resultCode;
    /**
     * Lets startOperation run one ProfileTask at a time; the task clears it when it finishes.
     */
    static boolean				busy		= false;
    /**
     * Set by the task at the end of every operation; startOperation does not clear it.
     */
    public static boolean		done		= false;
    public static int			operation;

    public static int getResultCode()
    {
        return resultCode;
    }

    /**
     * args[0] must be an Integer operation code, or the cast throws; the rest depends on it: code
     * 0 takes a String user id in args[1], codes 4 and 5 a JSONObject, code 6 a JSONObject and a
     * String. Returns false and starts nothing while a task is still busy.
     */
    public boolean startOperation(Object[] args)
    {
        if (!busy)
        {
            busy = true;
            // ProfileTask.run switches on this static field rather than on args[0], so it must be
            // set before start().
            operation = (Integer) args[0];
            new ProfileTask(this, args).start();
            return true;
        }
        else
        {
            return false;
        }
    }

    public static CloudProfile getInstance()
    {
        if (instance == null)
        {
            instance = new CloudProfile();
        }

        return instance;
    }

    public static void reset()
    {
        // Static state such as resultCode, cachedData, busy and done keeps its value across a
        // reset.
        instance = null;
    }

    /**
     * Returns 0 without doing anything once created is true. Otherwise returns -21 when EveSession
     * is not authorized, or builds the template, encodes it into encryptedProfile and returns
     * refresh's result; only a 0 from refresh marks the profile created.
     */
    final int create(String id)
    {
        int result = 0;

        if (created == false)
        {
            if (!EveSession.isAuthorized())
            {
                result = -21;
            }
            else
            {
                profileData = "";
                userId = id;

                // These names and value types become the whitelist that updateLocal and mergeLocal
                // check incoming keys against. A JSONException keeps the fields put before it and
                // still continues.
                JSONObject profileFields = new JSONObject();
                try
                {
                    profileFields.put("credential", "gllive:myuser");
                    profileFields.put("created", "2012-01-10 13:37:17Z");
                    profileFields.put("modified", "2012-01-10 13:37:17Z");
                    profileFields.put("last_session", "2012-01-10 13:37:17Z");
                    profileFields.put("total_spent", 123);
                    profileFields.put("total_spent_currency", "eur");
                    profileFields.put("last_purchase", "2012-01-10 13:37:17Z");
                    profileFields.put("adid", "fsdfsfd");
                    profileFields.put("operation", "fasdfsdf");

                    JSONObject[] devices = new JSONObject[1];
                    devices[0] = new JSONObject();
                    devices[0].put("id", "id");
                    devices[0].put("model", "Samsung_GT-I9000");
                    devices[0].put("carrier", "WIFI Country Operation");

                    JSONObject[] stores = new JSONObject[2];
                    stores[0] = new JSONObject();
                    stores[0].put("name", "ios");
                    stores[0].put("currency", "usd");
                    stores[1] = new JSONObject();
                    stores[1].put("name", "creditcard");
                    stores[1].put("currency", "pes");
                    devices[0].put("valid_stores", stores);

                    devices[0].put("download_code", "12312313");


                    profileFields.put("devices", devices);
                    profileFields.put("level", 3);
                    profileFields.put("xp", 1000);

                    profileFields.put("total_playtime", 144);
                    profileFields.put("country", "ca");
                    profileFields.put("language", "fr");
                    profileFields.put("birthdate", "unspecified");
                    profileFields.put("gender", "unspecified");
                    JSONObject vcs = new JSONObject();
                    vcs.put("cash", 123);
                    vcs.put("coins", 123);
                    profileFields.put("inventory", vcs);

                    JSONObject location = new JSONObject();
                    location.put("lat", 0.0);
                    location.put("lon", 0.0);
                    profileFields.put("location", location);
                }
                catch (JSONException e)
                {
                }
                // Set before refresh, so the template exists whenever created is true and the
                // later filters can decode it.
                encryptedProfile = encrypt(profileFields);
                result = refresh();
                if (result == 0)
                {
                    created = true;

                    // Signalled only after a successful refresh, so profileData is already filled.
                    ConfigStore.signalProfileReady();
                }
            }
        }

        return result;
    }

    /**
     * Fetches the remote profile. A 404 answer creates an empty remote profile and fetches again:
     * fetch 404, set {"total_playtime":0}, fetch, result 0. Any other non-zero code is returned
     * unchanged and leaves profileData as it was.
     */
    final int refresh()
    {
        int result = 0;

        ResponseData response = EveSession.fetchProfile("stdRefreshGetProfile");
        handleResponse(response);
        result = resultCode;
        if (result == 404)
        {
            // empty profile is created remotely
            JSONObject profileFields = new JSONObject();
            try
            {
                profileFields.put("total_playtime", 0);
            }
            catch (JSONException e)
            {
            }

            response = EveSession.updateProfile(profileFields.toString(), "set", "stdRefreshSetProfile");
            handleResponse(response);
            result = resultCode;
            if (result == 0)
            {
                // fetch again, now from backend
                response = EveSession.fetchProfile("stdRefreshGetProfile");
                handleResponse(response);
                result = resultCode;
            }
        }

        if (result == 0)
        {
            // A JSONException while parsing leaves profileData unchanged but result stays 0.
            if ((cachedData != null) && (cachedData.length() > 0))
            {
                JSONObject newData = null;

                try
                {
                    newData = new JSONObject(cachedData);
                    profileData = encrypt(newData);
                }
                catch (JSONException e)
                {
                }

                String DebugMode = System.getProperty("DebugMode");
                if (DebugMode != null)
                {
                    if (DebugMode.equals("true"))
                    {
                    }
                }
            }
            else
            {
                // A success without a body clears the local copy and reports -30.
                profileData = "";
                result = -30;
            }
        }

        return result;
    }

    /**
     * Null gives -1. Any status up to and including 200 gives 0 and keeps response.contentType in
     * cachedData. A higher status is stored as is, so 404 stays 404 and 201 becomes a failure code
     * of 201.
     */
    static void handleResponse(ResponseData response)
    {
        if (response == null)
        {
            resultCode = -1;
        }
        else if (response.statusCode <= 200)
        {
            resultCode = 0;
            cachedData = response.contentType;
        }
        else
        {
            resultCode = response.statusCode;
        }
    }

    /**
     * Converts the JSON text to bytes with the platform default charset, passes them to
     * Codec.encryptBytes with key, and returns Codec.encodeString of the result; decrypt reverses
     * these steps.
     */
    private String encrypt(JSONObject data)
    {
        byte[] bytes = data.toString().getBytes();
        bytes = Codec.encryptBytes(bytes, key, true);
        return Codec.encodeString(bytes);
    }

    /**
     * Returns -24 only when Codec.decodeString throws IOException; otherwise returns 0, even when
     * the decrypted text is not valid JSON, in which case fields is left as passed.
     */
    public int decrypt(String data, JSONObject fields)
    {
        byte[] bytes;

        try
        {
            bytes = Codec.decodeString(data);
        }
        catch (IOException e)
        {
            return -24;
        }

        bytes = Codec.decryptBytes(bytes, key, true);
        JSONObject newFields = null;
        try
        {
            newFields = new JSONObject(new String(bytes));
            // Callers read the decoded profile back from the object they passed in, so it is given
            // to Codec.copyFields together with the parsed one.
            Codec.copyFields(fields, newFields);
        }
        catch (JSONException e)
        {
        }

        return 0;
    }

    /**
     * Returns -28 before create has succeeded. Otherwise it decodes profileData and copies the one
     * key name into field, for example getField("xp", out) puts the stored xp value into out under
     * "xp". Returns -27 when the profile lacks the key.
     */
    public final int getField(String name, JSONObject field)
    {
        int result = 0;
        JSONObject currentProfile = new JSONObject();

        if (!created)
        {
            result = -28;
        }
        else
        {
            result = decrypt(profileData, currentProfile);
            if (result == 0)
            {
                try
                {
                    if (currentProfile.has(name))
                    {
                        field.put(name, currentProfile.get(name));
                    }
                    else
                    {
                        result = -27;
                    }
                }
                catch (JSONException e)
                {
                }
            }
        }

        return result;
    }

    /**
     * Returns -28 before create has succeeded and -29 for an empty field.
     */
    final int setField(JSONObject field, String name)
    {
        int result = 0;
        JSONObject newfield = null;

        if (!created)
        {
            result = -28;
        }
        else if (field.length() <= 0)
        {
            result = -29;
        }
        else
        {
            String fname = null;
            JSONArray names = field.names();
            try
            {
                // Only the first key from names() is used; other keys in field are ignored.
                fname = names.getString(0);
            }
            catch (JSONException e)
            {
            }
            newfield = new JSONObject();
            try
            {
                newfield.put(fname, field.get(fname));

                // mergeLocal filters newfield against the template. If it drops the key,
                // newfield.get throws and the catch below returns -31.
                mergeLocal(newfield);
                String newFieldVal = newfield.get(fname).toString();
                newFieldVal.toString();
                String inputFieldVal = field.get(fname).toString();
                inputFieldVal.toString();

                // The merge is sent only when the value survived the filter with the same string
                // form; otherwise nothing is sent and the result is -31.
                if (newFieldVal.compareTo(inputFieldVal) == 0)
                {
                    ResponseData response = EveSession.updateProfile(newfield.toString(), "merge", "stdSetProfileField");
                    handleResponse(response);
                    result = resultCode;
                    if (result == 0)
                    {
                        // A successful merge is followed by refresh so profileData matches the
                        // backend.
                        result = refresh();
                    }
                }
                else
                {
                    result = -31;
                }
            }
            catch (JSONException e)
            {
                result = -31;
            }
        }

        return result;
    }

    /**
     * Decodes profileData and returns every top-level key that does not start with an underscore,
     * so {"xp":1000,"_tag":1} gives {"xp":1000}. When decoding fails the empty profileFields
     * object is returned.
     */
    final JSONObject getProfileFields()
    {
        JSONObject profileFields = new JSONObject();
        JSONObject newProfileFields = new JSONObject();

        int result = decrypt(profileData, profileFields);
        if (result == 0)
        {
            int count = profileFields.length();
            JSONArray keys = profileFields.names();
            String key = null;
            for (int i = 0; i < count; i++)
            {
                try
                {
                    key = keys.getString(i);
                }
                catch (JSONException exc)
                {
                }
                if (key != null && key.indexOf("_") != 0)
                {
                    try
                    {
                        newProfileFields.put(key, profileFields.get(key));
                    }
                    catch (JSONException exc)
                    {
                    }
                }
            }

            return newProfileFields;
        }

        return profileFields;
    }

    /**
     * Starts from the decoded profileData and adds each incoming key that starts with '_' or
     * exists in the template with a compatible value class. Returns the -24 from decrypt on a
     * decode failure, otherwise 0. profileData itself is not re-encoded here; ProfileTask follows
     * with a remote set and refresh.
     */
    final int updateLocal(JSONObject profileFields)
    {
        JSONObject newFields = new JSONObject();
        JSONObject oldFields = new JSONObject();

        int result = decrypt(profileData, newFields);
        if (result == 0)
        {
            result = decrypt(encryptedProfile, oldFields);
            if (result == 0)
            {
                int count = profileFields.length();
                String key = null;
                JSONArray keys = profileFields.names();
                for (int i = 0; i < count; i++)
                {
                    try
                    {
                        key = keys.getString(i);
                    }
                    catch (JSONException exc)
                    {
                    }
                    try
                    {
                        // org.json's get throws for a key missing from the template, so that key
                        // is skipped through the catch. The class test compares runtime types:
                        // template "level" holds an Integer, so an incoming Integer passes and the
                        // String "5" is dropped.
                        if (key != null &&
                                (key.indexOf("_") == 0 ||
                                (oldFields.get(key) != null &&
                                profileFields.get(key).getClass().isAssignableFrom(oldFields.get(key).getClass()))))
                        {
                            newFields.put(key, profileFields.get(key));
                        }
                    }
                    catch (JSONException exc)
                    {
                    }
                }

                Codec.copyFields(profileFields, newFields);
                result = 0;
            }
        }
        return result;
    }

    /**
     * Applies the same key and type filter as updateLocal, but only against the template, without
     * reading profileData. setField relies on this filter to reject keys and types the template
     * lacks.
     */
    final int mergeLocal(JSONObject profileFields)
    {
        JSONObject oldFields = new JSONObject();
        int result = decrypt(encryptedProfile, oldFields);
        if (result == 0)
        {
            JSONObject newFields = new JSONObject();

            int count = profileFields.length();
            String key = null;
            JSONArray keys = profileFields.names();
            for (int i = 0; i < count; i++)
            {
                try
                {
                    key = keys.getString(i);
                }
                catch (JSONException exc)
                {
                }
                try
                {
                    if (key != null &&
                            (key.indexOf("_") == 0 ||
                            (oldFields.get(key) != null &&
                            profileFields.get(key).getClass().isAssignableFrom(oldFields.get(key).getClass()))))
                    {
                        newFields.put(key, profileFields.get(key));
                    }
                }
                catch (JSONException exc)
                {
                }
            }

            Codec.copyFields(profileFields, newFields);
            result = 0;
        }

        return result;
    }
}
