/*
 * Fetches the channel genre list: doNetworkAction builds a new LoadChannelsCommand on each run and
 * returns its result, and onPreExecute is overridden to do nothing beforehand.
 */
package com.jaltator.business;

import com.jaltator.net.LoadChannelsCommand;
import com.jaltator.vos.VodGenreVo;

import java.io.IOException;
import java.util.List;

public class FetchChannelsTask extends NetworkTask<Void, Void, List<VodGenreVo>>{

	private LoadChannelsCommand command;

	public FetchChannelsTask(){
	}
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected List<VodGenreVo> doNetworkAction() throws IOException {
		command = new LoadChannelsCommand();
		return command.execute();
	}

}
