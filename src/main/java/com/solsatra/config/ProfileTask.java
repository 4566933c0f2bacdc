/*
 * Runs one CloudProfile operation on its own thread. run reads the static CloudProfile.operation
 * set by startOperation, takes the args layout for that code, and writes the outcome into
 * CloudProfile.resultCode. Successful remote changes are followed by refresh so profileData
 * matches the backend. busy is cleared and then done is set at the end, which frees the next
 * startOperation and signals pollers.
 */
package com.solsatra.config;

import org.json.JSONObject;

import com.solsatra.config2.EveSession;
import com.solsatra.config2.ResponseData;

final class ProfileTask extends Thread
{
    private Object[]	args;
    private CloudProfile	profile;

    ProfileTask(CloudProfile profile, Object[] args)
    {
        this.profile = profile;
        this.args = args;
    }

    @Override
    public final void run()
    {
        // Reads the static field, which startOperation sets from args[0] just before starting this
        // thread.
        switch (CloudProfile.operation)
        {
            case 0: // create profile
                CloudProfile.resultCode = profile.create((String) args[1]);
                break;

            case 3: // delete profile
                if (!profile.created)
                {
                    CloudProfile.resultCode = -28;
                }
                else
                {
                    ResponseData response = EveSession.deleteProfile("stdDeleteProfile");
                    CloudProfile.handleResponse(response);
                    int result = CloudProfile.resultCode;
                    if (result == 0)
                    {
                        // If the backend then answers the fetch with 404, refresh's own branch
                        // creates a new empty remote profile.
                        CloudProfile.resultCode = profile.refresh();
                    }
                }
                break;

            case 2: // delete and recreate the profile with its current fields
                if (!profile.created)
                {
                    CloudProfile.resultCode = -28;
                }
                else
                {
                    // Fields are read from profileData before the delete, with underscore keys
                    // left out, and are written back with "set".
                    JSONObject profileFields = profile.getProfileFields();
                    ResponseData response = EveSession.deleteProfile("stdDelCTDelProfile");
                    CloudProfile.handleResponse(response);
                    int result = CloudProfile.resultCode;
                    if (result == 0)
                    {
                        response = EveSession.updateProfile(profileFields.toString(), "set", "stdDelCTSetProfile");
                        CloudProfile.handleResponse(response);
                        result = CloudProfile.resultCode;
                        if (result == 0)
                        {
                            CloudProfile.resultCode = profile.refresh();
                        }
                    }
                }
                break;

            case 5: // merge remote profile
                JSONObject mergeData = (JSONObject) args[1];

                if (!profile.created)
                {
                    CloudProfile.resultCode = -28;
                }
                else
                {
                    // mergeLocal's return is ignored; the remote merge sends mergeData as it
                    // stands after that call.
                    profile.mergeLocal(mergeData);
                    ResponseData response = EveSession.updateProfile(mergeData.toString(), "merge", "stdMergeProfile");
                    CloudProfile.handleResponse(response);
                    int result = CloudProfile.resultCode;
                    if (result == 0)
                    {
                        CloudProfile.resultCode = profile.refresh();
                    }
                }
                break;

            case 1: // refresh profile
                CloudProfile.resultCode = profile.refresh();
                break;

            case 6: // set a single profile field
                CloudProfile.resultCode = profile.setField((JSONObject) args[1], (String) args[2]);
                break;

            case 4: // update profile
                JSONObject newData = (JSONObject) args[1];

                if (!profile.created)
                {
                    CloudProfile.resultCode = -28;
                }
                else
                {
                    // updateLocal's return is ignored; the remote set sends newData as it stands
                    // after that call.
                    profile.updateLocal(newData);
                    ResponseData response = EveSession.updateProfile(newData.toString(), "set", "stdUpdateProfile");
                    CloudProfile.handleResponse(response);
                    int result = CloudProfile.resultCode;
                    if (result == 0)
                    {
                        CloudProfile.resultCode = profile.refresh();
                    }
                }
                break;

            // Unknown codes leave resultCode as it was and only finish the task.
            default:
                break;
        }

        CloudProfile.busy = false;
        CloudProfile.done = true;
    }
}
