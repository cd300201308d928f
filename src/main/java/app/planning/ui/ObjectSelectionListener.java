/*
 * On each selection change, looks up the Job for the selector's selected row id and passes it,
 * with the planner, to ObjectPlanner.showJob.
 */
package app.planning.ui;

import app.planning.model.Job;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class ObjectSelectionListener implements ListSelectionListener {
	private ObjectPlanner owner;
	
	ObjectSelectionListener(ObjectPlanner parent) {
		this.owner = parent;
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		int jobId = owner.selector.getSelectedRowId();
		Job job = Job.findById(jobId);
		ObjectPlanner.showJob(owner, job);
	}
	
}
