import com.quasavex.nuke.common.adapter.ari.retrieve.Status

// Reads the result of an agent job: a given status (Success, Fail, Checking...) is kept; otherwise an error
// (errorMessage or error) fails the task and no error means success. Properties of the result go to the task.
def errorMessage = (jobResult['errorMessage'] ?: jobResult['error'])?.toString()
def status = jobResult['status'] ? Status.valueOf(jobResult['status'].toString()) : (errorMessage ? Status.Fail : Status.Success)
return [status: status, errorMessage: errorMessage, properties: jobResult['properties']]
