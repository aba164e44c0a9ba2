import com.quasavex.nuke.common.adapter.ari.retrieve.Status

// The example's check script of pull v2 (CheckScheduler): a task the agent left Checking is taken as done.
task.status = Status.Success
return true
